// Stand-in for the AWS Mobile SDK (not available here), written for this project.
// Only the members the app calls are provided; nothing goes over the network.
package com.amazonaws.auth;

/** Source of credentials for the cloud client. The stand-in needs no credentials. */
public interface AWSCredentialsProvider {
}
