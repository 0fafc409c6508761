/*
 * Three read-only post calls under the /rest/fitnessNA prefix. They mirror getCommunityFeed,
 * getPostDetails and getPostsByUserId in FitnessApi, with the same request and result types but a
 * different path.
 */
package com.ralnoro.consumer.spider.apis;

import com.ralnoro.consumer.spider.apis.request.PostIdRequest;
import com.ralnoro.consumer.spider.apis.request.UserPostsRequest;
import com.ralnoro.consumer.spider.apis.response.PostResults;
import com.ralnoro.consumer.spider.apis.response.PostsResults;
import com.ralnoro.consumer.spider.rest.RestResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface FitnessNaApi {
    @POST("/rest/fitnessNA/getCommunityFeed")
    Call<RestResponse<PostsResults>> getCommunityFeed(@Body UserPostsRequest feedParams);

    @POST("/rest/fitnessNA/getPostDetails")
    Call<RestResponse<PostResults>> getPostDetails(@Body PostIdRequest postRequest);

    @POST("/rest/fitnessNA/getPostsByAuthor")
    Call<RestResponse<PostsResults>> getPostsByUserId(@Body UserPostsRequest postsByUserParams);

}
