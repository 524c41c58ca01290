package com.dalvomex.hap.trn.common.ui;

import android.support.v4.app.Fragment;

/**
 * A tab of the main screen.
 */
public class BaseMainFragment extends Fragment {
}
