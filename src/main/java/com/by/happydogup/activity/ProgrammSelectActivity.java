/*
 * Shows a three-column grid: a fixed "new project" entry first, then the ProjectAi*.xml files
 * found in the app's files directory. Tapping an entry opens the chosen file, or a freshly named
 * one, in ProgrammingActivity. The list is rebuilt on every onResume, so changes made while this
 * screen was hidden appear on return.
 */
package com.by.happydogup.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.by.happydogup.R;
import com.by.happydogup.adapter.ProjectListAdapter;
import com.by.happydogup.dialog.ProgramOptionDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The block programming projects: the first entry creates a project, the others are the
 * ProjectAi*.xml files in the files dir; a tap opens one in ProgrammingActivity, a long press
 * offers to rename or delete it.
 */
public class ProgrammSelectActivity extends BaseActivity {

    /**
     * Backs the adapter and is edited in place. Index 0 is always the empty placeholder; real file
     * names start at index 1.
     */
    private final List<String> mProjects = new ArrayList<>();
    private ProjectListAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_programm_select);
        findViewById(R.id.program_return).setOnClickListener(v -> finish());
        RecyclerView list = findViewById(R.id.program_list);
        list.setLayoutManager(new GridLayoutManager(this, 3));
        mAdapter = new ProjectListAdapter(R.layout.item_project, mProjects);
        mAdapter.setOnItemClickListener((adapter, view, position) -> {
            // A new name is built from the current milliseconds, for example
            // ProjectAi1234567890123.xml. It matches the filter in refershList, so a file saved
            // under that name is listed.
            String name = position == 0 ? "ProjectAi" + System.currentTimeMillis() + ".xml" : mProjects.get(position);
            Intent intent = new Intent(this, ProgrammingActivity.class);
            intent.putExtra("projectFileName", name);
            startActivity(intent);
        });
        mAdapter.setOnItemLongClickListener((adapter, view, position) -> {
            // The placeholder has no file, so a long press on it is not consumed.
            if (position == 0) {
                return false;
            }
            Bundle bundle = new Bundle();
            // Passes the full File so the dialog can act on it without rebuilding the path.
            bundle.putSerializable("file", new File(getFilesDir(), mProjects.get(position)));
            ProgramOptionDialog option = new ProgramOptionDialog();
            option.setArguments(bundle);
            option.show(getSupportFragmentManager(), "option");
            return true;
        });
        list.setAdapter(mAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refershList();
    }

    /**
     * Reads the project files anew, in the order of their names.
     */
    public void refershList() {
        File[] files = getFilesDir().listFiles((dir, name) -> name.startsWith("ProjectAi") && name.endsWith(".xml"));
        // Files compare by path, and all of them share one directory, so the order is by file
        // name. Timestamp names with the same digit count therefore sort oldest first.
        Arrays.sort(files);
        mProjects.clear();
        // Re-added first after clearing, so position 0 stays the new-project entry that both click
        // listeners test for.
        mProjects.add("");
        for (File file : files) {
            mProjects.add(file.getName());
        }
        mAdapter.notifyDataSetChanged();
    }
}
