/*
 * Menu dialog for a chosen program file that hands the file on to either the rename or the delete
 * confirmation dialog. The file arrives in the arguments under "file" and is read in onResume.
 * onClick copies it into a fresh Bundle under the same key, shows the chosen follow-up dialog
 * through the activity's fragment manager, and then closes this menu. The follow-up dialogs read
 * that same key, so the key name must match across all three.
 */
package com.by.happydogup.dialog;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.by.happydogup.R;

import java.io.File;

public class ProgramOptionDialog extends DialogFragment implements View.OnClickListener {
    View mBtnRename;
    View mBtnDelete;
    private File mFile;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View inflate = inflater.inflate(R.layout.layout_program_select_menu, container, false);
        mBtnRename = inflate.findViewById(R.id.btnRename);
        mBtnDelete = inflate.findViewById(R.id.btnDelete);

        mBtnRename.setOnClickListener(this);
        mBtnDelete.setOnClickListener(this);
        return inflate;
    }

    @Override
    public void onResume() {
        super.onResume();
        Bundle arguments = getArguments();
        // Reading the file here means the dialog must be shown with arguments; getArguments would
        // otherwise return null.
        mFile = (File) arguments.getSerializable("file");
    }

    @Override
    public void onClick(View view) {
        // Clicks before the file is loaded leave the menu open.
        if (mFile == null){
            return;
        }
        Bundle bundle = new Bundle();
        switch (view.getId()) {
            case R.id.btnRename:
                ProgramOptionRenameDialog rename = new ProgramOptionRenameDialog();
                bundle.putSerializable("file",mFile);
                rename.setArguments(bundle);
                rename.show(getActivity().getSupportFragmentManager(), "rename");
                break;
            case R.id.btnDelete:
                ProgramOptionDeleteDialog delete = new ProgramOptionDeleteDialog();
                bundle.putSerializable("file",mFile);
                delete.setArguments(bundle);
                delete.show(getActivity().getSupportFragmentManager(), "delete");
                break;
        }
        // Dismissing after show leaves only the follow-up dialog on screen; a click from any other
        // view id just closes the menu.
        dismiss();
    }
}
