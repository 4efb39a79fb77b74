// Stand-in for the AWS Mobile SDK (not available here), written for this project.
// Only the members the app calls are provided; nothing goes over the network.
package com.amazonaws.mobileconnectors.s3.transferutility;

public enum TransferState { IN_PROGRESS, COMPLETED, FAILED, CANCELED }
