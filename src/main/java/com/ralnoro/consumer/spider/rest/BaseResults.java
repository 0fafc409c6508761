package com.ralnoro.consumer.spider.rest;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * Base of the "results" objects of the spider APIs.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public abstract class BaseResults implements Serializable {
}
