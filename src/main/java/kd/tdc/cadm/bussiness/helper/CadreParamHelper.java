package kd.tdc.cadm.bussiness.helper;

public class CadreParamHelper {
}
