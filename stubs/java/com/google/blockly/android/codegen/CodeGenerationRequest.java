/*
 * Stand-in for Blockly for Android's CodeGenerationRequest (the library is not served): only its
 * callback, which the stand-in calls when a run is asked for (no code generator runs).
 */
package com.google.blockly.android.codegen;

public class CodeGenerationRequest {

    public interface CodeGeneratorCallback {
        void onFinishCodeGeneration(String generatedCode);
    }
}
