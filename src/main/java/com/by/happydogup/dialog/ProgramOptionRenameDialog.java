/*
 * Dialog that renames the program file given in its arguments to a name typed by the user, then
 * tells the hosting selection activity to reload its list. The host is captured in onAttach and
 * the file in onResume. On Yes, onClick checks the text, moves the file into the app's files
 * directory under a fixed prefix and an .xml suffix, and closes; Cancel just closes.
 */
package com.by.happydogup.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.by.happydogup.R;
import com.by.happydogup.activity.ProgrammSelectActivity;

import java.io.File;

public class ProgramOptionRenameDialog extends DialogFragment implements View.OnClickListener {
    View mBtnYes;
    View mBtnCancel;
    private File mFile;
    private ProgrammSelectActivity mActivity;
    private EditText mEtRename;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View inflate = inflater.inflate(R.layout.layout_program_rename, container, false);
        mBtnYes = inflate.findViewById(R.id.btnYes);
        mBtnCancel = inflate.findViewById(R.id.btnCancel);
        mEtRename = inflate.findViewById(R.id.et_rename);

        mBtnYes.setOnClickListener(this);
        mBtnCancel.setOnClickListener(this);

        return inflate;
    }

    @Override
    public void onResume() {
        super.onResume();
        Bundle arguments = getArguments();
        mFile = (File) arguments.getSerializable("file");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Activity activity = getActivity();
        // The cast requires the host to be ProgrammSelectActivity.
        mActivity = (ProgrammSelectActivity) activity;
    }

    @Override
    public void onClick(View view) {
        // Without a file the click does nothing and the dialog stays open.
        if (mFile == null) {
            return;
        }
        if (view.getId() == R.id.btnYes) {
            String s = mEtRename.getText().toString().trim();
            if (s.length() == 0) {
                // A name that is empty after trimming shows a toast and keeps the dialog open for
                // another try.
                Toast.makeText(mActivity, getResources().getString(R.string.deleteTips), Toast.LENGTH_SHORT).show();
                return;
            }
            // The new path is the files directory, then "/ProjectAi", the trimmed text and ".xml";
            // typing "walk" with files dir /data/x/files gives /data/x/files/ProjectAiwalk.xml.
            mFile.renameTo(new File(mActivity.getFilesDir().getPath() + "/ProjectAi" + s + ".xml"));

            if (null != mActivity) {
                mActivity.refershList();
            }
        }
        dismiss();
    }
}
