package com.zenravel.client.android.mobyk.exception;

/**
 * Gestion des erreurs du settingsKey
 */
public class SettingsException extends Exception {
	public enum Type {
		NOT_FOUND,        //Cas ou la clé n'a pas été trouvé ou n'a pas été définie
		BAD_TYPE        //Cas ou la clé correspond à un type différent de celui qui est attendu
	}

	private final Type mType;

	public SettingsException(Type type, String message) {
		super(message);
		mType = type;
	}

	/**
	 * Prefixes the type, e.g. "NOT_FOUND : key"; a null type leaves the message unchanged.
	 */
	@Override
	public String getMessage() {
		return (mType != null) ? mType.toString() + " : " + super.getMessage() : super.getMessage();
	}
}
