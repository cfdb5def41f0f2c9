package kd.tdc.cadm.bussiness.domain.brew.entityservice;

public class BrewMatchEntityService {
}
