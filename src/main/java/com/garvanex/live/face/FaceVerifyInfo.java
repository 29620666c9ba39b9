package com.garvanex.live.face;

/**
 * The face-verification info that the backend returns; its fields are read by no code here.
 */
public class FaceVerifyInfo {
}
