package com.ralnoro.consumer.spider.config;

/**
 * The spider service environments; RunnerAndroidApplication maps the environment name ('-' as '_')
 * to a constant, PROD when none matches.
 */
public enum Environment {
    DR,
    PROD,
    GCP_QA,
    GCP_PROD
}
