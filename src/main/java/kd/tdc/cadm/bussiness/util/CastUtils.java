package kd.tdc.cadm.bussiness.util;

public class CastUtils {
}
