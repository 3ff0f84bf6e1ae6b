package com.zenravel.plugin.condition;

import android.util.Log;

import com.zenravel.plugin.condition.model.ConditionVo;
import com.zenravel.plugin.condition.model.ExpressionParamVo;
import com.zenravel.plugin.condition.model.ExpressionVo;
import com.zenravel.plugin.condition.operation.IConditionOperation;
import com.zenravel.plugin.context.accessor.IContentAccessor;

import java.util.ArrayList;
import java.util.List;

/**
 * Evaluates a condition's logic pattern in prefix form, such as "&(1,|(2,!3))", where each number
 * is a 1-based index into the condition's expression list.
 */
public class ConditionParser {

	private static final String TAG = "ConditionParser";

	private IContentAccessor contentAccessor;

	public ConditionParser(IContentAccessor contentAccessor) {
		this.contentAccessor = contentAccessor;
	}

	/**
	 * Get the content accessor
	 * @return the content accessor
	 */
	public IContentAccessor getContentAccessor() {
		return contentAccessor;
	}

	/**
	 * Check if condition is true.
	 * A null condition return true.
	 * @param condition : to be checked.
	 * @return true if the condition is true or null
	 */
	public boolean isTrueCondition(ConditionVo condition) {
		if(condition!=null){
			return isTrue(formatPattern(condition.getLogicPattern()), condition.getExpressions());

		}else{
			return true;
		}
	}

	/**
	 * Replace the human logic words of a pattern by their symbols :
	 * ET, AND => &
	 * OU, OR  => |
	 * The "expr_" prefix of the expression indexes is removed.
	 * @param logicPattern
	 * @return the formatted pattern
	 */
	private String formatPattern(String logicPattern){
		// Replacements run in this order, so "AND(expr_1,OR(expr_2,expr_3))" becomes
		// "&(1,|(2,3))".
		return logicPattern.replace("ET", "&").replace("AND", "&").replace("OU", "|").replace("OR", "|").replace("expr_", "");
	}
	
	
	/**
	 * Check if logic pattern is true. 
	 * The logic pattern must be following the formatted specifications
	 * For more information see the formatPattern methods
	 * @param logicPattern
	 * @param expressions list
	 * @return Check if condition pattern is true 
	 */
	private boolean isTrue(String logicPattern, List<ExpressionVo> expressions){
		boolean result;
		Log.d(TAG, "[isTrue] logicPattern: "+logicPattern);
		// An empty pattern, an unknown first character, or an operator whose arguments do not
		// split into exactly two parts all fall through to false.
		if(logicPattern.length()>0){
			char firstChar = logicPattern.charAt(0);
			if(firstChar == '!'){  // Logic NO or NOT
				logicPattern = logicPattern.substring(1);
				// The negation applies to the whole rest of the pattern, so "!&(1,2)" inverts the
				// AND.
				result = !isTrue(logicPattern, expressions);
				Log.d(TAG, "[isTrue] inverted!:"+result);
				return result;
			}else if(firstChar == '&'){  // Logic AND
				List<String> subPattern = extractSubpattern(logicPattern.substring(1,logicPattern.length()));
				if(subPattern.size()==2){
					// Short-circuits, so the second sub pattern is evaluated only when the first
					// is true.
					return isTrue(subPattern.get(0), expressions) && isTrue(subPattern.get(1), expressions);
				}
			}else if(firstChar == '|'){  // Logic OR
				List<String> subPattern = extractSubpattern(logicPattern.substring(1,logicPattern.length()));
				if(subPattern.size()==2){
					// Short-circuits, so the second sub pattern is evaluated only when the first
					// is false.
					return isTrue(subPattern.get(0), expressions) || isTrue(subPattern.get(1), expressions);
				}
			}else if(isValidNumber(logicPattern)){
				// Expression indexes in the pattern start at 1
				ExpressionVo expressionDefinition = expressions.get(Integer.valueOf(logicPattern).intValue()-1);
				ExpressionParamVo paramVo = new ExpressionParamVo(expressionDefinition);
				// Values are resolved through the content accessor on every evaluation, so a
				// result reflects the content at that moment.
				paramVo.setValuesWithContentAccessor(contentAccessor);
				result = this.expressionIsTrue(paramVo);
				Log.d(TAG, "[isTrue] validNumber:"+result);
				return result;
			}
		}
		Log.d(TAG, "[isTrue] return false");
		return false;
	}

	/**
	 * Split a parenthesised, comma separated pattern into its top level sub patterns.
	 * @param pattern
	 * @return List of pattern found
	 */
	private List<String> extractSubpattern(String pattern){
		List<String> subpatterns = new ArrayList<String>();
		String subValue = "";
		int nbParenthese = 0;
		char firstChar   = pattern.charAt(0);
		char lastChar = pattern.charAt(pattern.length()-1);
		// Only a pattern wrapped in parentheses is split. Anything else gives an empty list, which
		// the caller treats as false.
		if(firstChar=='(' && lastChar==')'){
			pattern = pattern.substring(1, pattern.length()-1);
			for(int i=0; i<pattern.length(); i++){
				char actualCHar = pattern.charAt(i);
				if(actualCHar=='('){
					nbParenthese++;
				}else if(actualCHar==')'){
					nbParenthese--;
				}
				// Commas inside nested parentheses stay in the current part, so "(1,&(2,3))" gives
				// "1" and "&(2,3)".
				if(actualCHar==',' && nbParenthese==0){
					subpatterns.add(subValue);
					subValue = "";
				}
				else{
					subValue+=actualCHar;
				}
			}
		}
		// An empty last part is dropped, so "(1,)" yields a single item and the caller returns
		// false.
		if(!subValue.isEmpty()){
			subpatterns.add(subValue);
		}

		return subpatterns;
	}

	/**
	 * Check if your expression is true.
	 * @param paramVo.
	 * @return boolean.
	 */
	private boolean expressionIsTrue(ExpressionParamVo paramVo){
		// A registered custom class takes precedence over the built-in operator.
		IConditionOperation operation = OperationFactory.makeOperation(paramVo.getDefinition());
		boolean result = operation.isTrue(paramVo.getValues());
		StringBuilder builder = new StringBuilder();
		for(Object value : paramVo.getValues()){
			builder.append(value.toString()+ ", ");
		}
		Log.d(TAG, "[expressionIsTrue] operator:"+paramVo.getDefinition().getOperator().name()+" values: ("+builder.toString()+")");
		return result;
	}

	private boolean isValidNumber(String strNumber){
		try{
			Integer.valueOf(strNumber);
			return true;

		}catch(NumberFormatException e){
			return false;
		}
	}
}
