/*
 * Result type of IKeyModule.getConfigurationStatus, with three states: KO, PENDING and OK.
 */
package ariane.keyhelper.enums;

public enum ModuleConfigurationStatus {
    KO,
    PENDING,
    OK
}
