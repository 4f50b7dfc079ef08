// Stand-in for the multi-entry import framework's validator event: the plugin hands in its row validator.
package kd.hrmp.hies.multientry.common.plugin.impt;

import java.util.EnumMap;
import java.util.Map;

import kd.bos.form.IFormView;
import kd.hrmp.hies.multientry.common.enu.EntryValidatorEnum;
import kd.hrmp.hies.multientry.common.validator.AbstractEntryValidator;

public class BeforeInitValidatorEventArgs {
    private final IFormView formView;
    private final Map<EntryValidatorEnum, AbstractEntryValidator> validators = new EnumMap<>(EntryValidatorEnum.class);

    public BeforeInitValidatorEventArgs(IFormView formView) {
        this.formView = formView;
    }

    public IFormView getFormView() {
        return formView;
    }

    public void setValidator(EntryValidatorEnum kind, AbstractEntryValidator validator) {
        validators.put(kind, validator);
    }

    public Map<EntryValidatorEnum, AbstractEntryValidator> getValidators() {
        return validators;
    }
}
