package kd.tdc.cadm.bussiness.domain.brew.entity;

public class BrewMatchBo {
}
