// Stand-in for the AWS Mobile SDK (not available here), written for this project.
// Only the members the app calls are provided; nothing goes over the network.
package com.amazonaws.services.s3;

import com.amazonaws.auth.AWSCredentialsProvider;

/** Storage client; the stand-in only keeps the credentials provider. */
public class AmazonS3Client {
    private final AWSCredentialsProvider credentialsProvider;

    public AmazonS3Client(AWSCredentialsProvider credentialsProvider) { this.credentialsProvider = credentialsProvider; }
}
