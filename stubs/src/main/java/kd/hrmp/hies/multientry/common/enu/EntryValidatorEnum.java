// Stand-in for the multi-entry import framework's validator kinds.
package kd.hrmp.hies.multientry.common.enu;

public enum EntryValidatorEnum {
    CUSTOM_VALIDATOR
}
