package kd.tdc.cadm.bussiness.formservice;

public class CadmFormService {
}
