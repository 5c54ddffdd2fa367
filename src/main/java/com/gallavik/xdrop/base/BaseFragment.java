package com.gallavik.xdrop.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.gallavik.xdrop.DelayedTaskUtils;
import com.gallavik.xdrop.BaseActivity;
import com.gallavik.xdrop.UiTask;

import java.util.concurrent.CopyOnWriteArrayList;

public abstract class BaseFragment extends Fragment {

    public final CopyOnWriteArrayList listeners = new CopyOnWriteArrayList();

    public BaseActivity callbacks;

    public BaseFragment() {
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must extend BaseActivity, or this cast throws. Both onAttach overloads set
        // it.
        this.callbacks = ((BaseActivity) context);
    }

    @Override
    public void onAttach(@Nullable Activity activity) {
        super.onAttach(activity);
        this.callbacks = ((BaseActivity) activity);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The UiTask is posted with a delay of 1 instead of being run inline, so it runs after
        // onViewCreated returns.
        DelayedTaskUtils.executeDelayed(new UiTask(2, this), 1L);
    }

}
