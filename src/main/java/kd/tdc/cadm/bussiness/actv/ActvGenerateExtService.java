package kd.tdc.cadm.bussiness.actv;

public class ActvGenerateExtService {
}
