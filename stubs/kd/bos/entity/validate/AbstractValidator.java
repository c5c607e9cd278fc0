/* Stand-in for the host platform: the validator base; the host sets the bills to check, calls validate() and reads the errors of each bill. */
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.ExtendedDataEntity;

public abstract class AbstractValidator {
    private ExtendedDataEntity[] dataEntities;
    private final Map<ExtendedDataEntity, List<String>> errors = new LinkedHashMap<>();

    public ExtendedDataEntity[] getDataEntities() {
        return dataEntities;
    }

    public void setDataEntities(ExtendedDataEntity[] dataEntities) {
        this.dataEntities = dataEntities;
    }

    public abstract void validate();

    public void addErrorMessage(ExtendedDataEntity dataEntity, String message) {
        errors.computeIfAbsent(dataEntity, k -> new ArrayList<>()).add(message);
    }

    public Map<ExtendedDataEntity, List<String>> getErrors() {
        return errors;
    }
}
