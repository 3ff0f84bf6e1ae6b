package com.zenravel.plugin.path.parser;

import com.zenravel.plugin.context.accessor.IContextContentAccessor;
import com.zenravel.plugin.context.accessor.IEntitiesContentAccessor;
import com.zenravel.plugin.context.model.VariableDefinitionVo;

import java.util.regex.Pattern;

/**
 * Resolves a context variable by its name and unwraps entity lists stored in it.
 */
public class ContextDataTypeParser implements IDataTypeParser {

    @Override
    public Object getData(Object data, String subpath) {

        if (data instanceof IContextContentAccessor) {
            IContextContentAccessor contextAccessor = (IContextContentAccessor) data;
            // The whole subpath is the lookup name. Unknown names give null.
            VariableDefinitionVo variable = contextAccessor.getVariableDefinitionByName(subpath);
            if (variable != null) {

                Object retObject = contextAccessor.getValueInVariable(variable);

                // Entities stored in a variable are resolved as if the variable key were "entities"
                if (retObject instanceof IEntitiesContentAccessor) {
                    EntitiesDataTypeParser entitiesParser = new EntitiesDataTypeParser();
                    // Example: with key "list", subpath "list[@first]" becomes "entities[@first]".
                    // Only the first occurrence of the key is replaced.
                    retObject = entitiesParser.getData(retObject, subpath.replaceFirst(Pattern.quote(variable.getKey()), "entities"));
                }

                return retObject;
            }
        }
        return null;
    }
}
