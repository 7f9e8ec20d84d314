/*
 * Base fragment whose onCreateView passes every call to the abstract onCreateViewPost, so
 * subclasses that keep this hook build their view there; each subclass is also a click listener.
 */
package com.melderio.example.views.BaseView;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment implements View.OnClickListener
{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return onCreateViewPost(inflater, container, savedInstanceState);
    }

    public abstract View onCreateViewPost(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);
}
