package kd.tmc.fbp.business.opservice;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;

/**
 * @Description 操作后台服务基类
 */
public abstract class AbstractTmcBizOppService {

    /**
     * The fields that the operation loads for each bill; subclasses add to this list.
     */
    public List<String> getSelector() {
        return new ArrayList<>();
    }

    public abstract void process(DynamicObject[] dynamicObjects) throws KDException;
}
