/*
 * Stand-in for the app's modified Blockly for Android AbstractBlocklyActivity (the library is not
 * served): the block editor screen. The toolbox's blocks are added to the workspace and their
 * dropdown fields set; the return and run buttons and the tip views are the subclass's to drive.
 * The workspace is kept as Blockly XML in the files dir under projectFileName (the intent's extra
 * "projectFileName"), loaded when the screen opens and saved by onAutosave. No code generator runs:
 * onRunCode hands the workspace XML to the code generation callback.
 */
package com.google.blockly.android;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.by.happydogup.R;
import com.google.blockly.android.codegen.CodeGenerationRequest;
import com.google.blockly.android.control.BlocklyController;
import com.google.blockly.android.ui.Dragger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public abstract class AbstractBlocklyActivity extends AppCompatActivity {
    private static final String TAG = "AbstractBlocklyActivity";

    /** Public: ProgrammingActivity's listener classes of their own set its image. */
    public ImageView mIvRun;
    protected ImageView mIvReturn;
    /** Covers the toolbox and the workspace while a program runs. */
    protected RelativeLayout mRlMo;
    /** Asks to stand the dog up. */
    protected ImageView mIvTips2;
    /** The compile error tip; a tap hides it. */
    protected RelativeLayout mRlTips;
    protected TextView mTvTips3;
    protected String projectFileName;
    protected boolean isRunState;
    protected BlocklyActivityHelper mBlocklyActivityHelper;

    @NonNull
    protected abstract String getToolboxContentsXmlPath();

    @NonNull
    protected abstract List<String> getBlockDefinitionsJsonPaths();

    /**
     * Never called here; Blockly runs these generator scripts to produce the code it passes on.
     */
    @NonNull
    protected abstract List<String> getGeneratorsJsPaths();

    @NonNull
    protected abstract CodeGenerationRequest.CodeGeneratorCallback getCodeGenerationCallback();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blockly);
        mIvRun = findViewById(R.id.blockly_run);
        mIvReturn = findViewById(R.id.blockly_return);
        mRlMo = findViewById(R.id.blockly_mo);
        mIvTips2 = findViewById(R.id.blockly_tips2);
        mRlTips = findViewById(R.id.blockly_tips);
        mTvTips3 = findViewById(R.id.blockly_tips3);
        mRlTips.setOnClickListener(v -> mRlTips.setVisibility(View.GONE));
        projectFileName = getIntent().getStringExtra("projectFileName");
        mBlocklyActivityHelper = new BlocklyActivityHelper(this, getToolboxContentsXmlPath(),
                getBlockDefinitionsJsonPaths(), findViewById(R.id.blockly_toolbox),
                findViewById(R.id.blockly_workspace_scroll), findViewById(R.id.blockly_workspace));
        File file = new File(getFilesDir(), projectFileName);
        if (file.exists()) {
            getController().loadWorkspace(file);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        onAutosave();
    }

    public BlocklyController getController() {
        return mBlocklyActivityHelper.getController();
    }

    public void setBlocklyOnClickListener(Dragger.BlockViewOnClickListener listener) {
        getController().setBlockViewOnClickListener(listener);
    }

    /** Ends a run. */
    protected void stopRun() {
        isRunState = false;
    }

    /** Saves the workspace as Blockly XML to projectFileName in the files dir. */
    protected void onAutosave() {
        try (FileOutputStream out = new FileOutputStream(new File(getFilesDir(), projectFileName))) {
            out.write(getController().getWorkspace().toXml().getBytes("UTF-8"));
        } catch (IOException e) {
            Log.e(TAG, "onAutosave: " + projectFileName, e);
        }
    }

    /** Calls the code generation callback with the workspace XML. */
    protected void onRunCode() {
        getCodeGenerationCallback().onFinishCodeGeneration(getController().getWorkspace().toXml());
    }
}
