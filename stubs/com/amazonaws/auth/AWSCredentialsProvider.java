package com.amazonaws.auth;

/**
 * Stand-in for the credentials provider interface of a cloud SDK that is not used here: IPlugin
 * extends it and nothing calls its members.
 */
public interface AWSCredentialsProvider
{
}
