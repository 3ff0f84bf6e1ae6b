/*
 * Scope of a routed action, parsed from its "scope" string; getScopeType returns NEW for null or
 * any unmatched text, such as lower-case "copy".
 */
package com.zenravel.client.android.mobyk.object.action;

public enum ActionScopeType {
	NEW("NEW"),
	COPY("COPY"),
	SHARE("SHARE");

	private final String value;

	ActionScopeType(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	public static ActionScopeType getScopeType(String value) {
		for (ActionScopeType scopeType : ActionScopeType.values()) {
			if (scopeType.getValue().equals(value)) {
				return scopeType;
			}
		}

		return ActionScopeType.NEW;
	}
}
