package com.jalralin.instashou.listener;

import java.util.ArrayList;

/**
 * The paths picked in the multi-select gallery, after each change.
 */
public interface MultiSelectListener {
    void onPathsSelected(ArrayList<String> selectedPaths);
}
