package com.umeng.union.component;

/**
 * Stand-in for the Umeng U-Union ad SDK's file provider, which the app's proxy file provider loads
 * by name. The ad SDK is not rebuilt and serves no files: this answers like {@link UMUnionProvider}.
 */
public class UMUnionFileProvider extends UMUnionProvider {
}
