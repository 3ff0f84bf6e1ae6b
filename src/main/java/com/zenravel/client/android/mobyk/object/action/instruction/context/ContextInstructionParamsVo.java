/*
 * Carries what a context command needs: the instruction it runs, fixed at construction, plus the
 * resolved value, the script context and the event parameters, which are set afterwards through
 * setters and stay null until then.
 */
package com.zenravel.client.android.mobyk.object.action.instruction.context;

import com.zenravel.plugin.context.IContextContainer;

import java.util.Map;

/** What a context command runs on: the instruction, its resolved value, the script context and the event's parameters. */
public class ContextInstructionParamsVo {
    private final ContextInstructionVo definition;
    private Object valueParams;
    private IContextContainer scriptContext;
    private Map<String, Object> eventParams;

    /**
     * Only the definition is set here; reading the other fields before their setters run gives
     * null.
     */
    public ContextInstructionParamsVo(ContextInstructionVo definition) {
        this.definition = definition;
    }

    public ContextInstructionVo getDefinition() {
        return definition;
    }

    public Object getValueParams() {
        return valueParams;
    }

    public void setValueParams(Object valueParams) {
        this.valueParams = valueParams;
    }

    public IContextContainer getScriptContext() {
        return scriptContext;
    }

    public void setScriptContext(IContextContainer scriptContext) {
        this.scriptContext = scriptContext;
    }

    public Map<String, Object> getEventParams() {
        return eventParams;
    }

    public void setEventParams(Map<String, Object> eventParams) {
        this.eventParams = eventParams;
    }
}
