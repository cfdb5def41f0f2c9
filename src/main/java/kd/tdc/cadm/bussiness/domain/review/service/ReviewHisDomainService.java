package kd.tdc.cadm.bussiness.domain.review.service;

public class ReviewHisDomainService {
}
