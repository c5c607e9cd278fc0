/*
 * Base for operation validators: the host's no-argument validate() hands the bills set on the
 * validator to the subclass's array form.
 */
package kd.tmc.fbp.business.validate;

import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.exception.KDBizException;

/**
 * @Description 操作校验基类
 */
public abstract class AbstractTmcBizOppValidator extends AbstractValidator {

    @Override
    public void validate() {
        validate(getDataEntities());
    }

    public abstract void validate(ExtendedDataEntity[] dataEntitys) throws KDBizException;
}
