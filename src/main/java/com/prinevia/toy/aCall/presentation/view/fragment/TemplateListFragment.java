/*
 * Lists the stored templates and switches between sending and editing from an options-menu item.
 * TemplateListPresenter loads the list and calls showView. A tap either asks the presenter to send
 * the template at that position or opens EditTemplateActivity with it. The mode lives in a field
 * and is copied to the adapter so the rows draw to match.
 */
package com.prinevia.toy.aCall.presentation.view.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.prinevia.toy.aCall.R;
import com.prinevia.toy.aCall.domain.entity.TemplateItem;
import com.prinevia.toy.aCall.presentation.presenter.TemplateListPresenter;
import com.prinevia.toy.aCall.presentation.view.TemplateListView;
import com.prinevia.toy.aCall.presentation.view.activity.EditTemplateActivity;
import com.prinevia.toy.aCall.presentation.view.adapter.TemplateListAdapter;

import java.util.List;

/**
 * Template list page: a tap sends the template, or in edit mode opens it in the editor.
 */
public class TemplateListFragment extends Fragment implements TemplateListView {
  // TemplateListAdapter's modes: 0 sends, 1 edits.
  private static final int MODE_SEND = 0;
  private static final int MODE_EDIT = 1;

  /**
   * Kept for the fragment's whole life; it gets the view in onCreateView and hears of
   * onDestroyView.
   */
  private final TemplateListPresenter mPresenter = new TemplateListPresenter();
  private TemplateListAdapter mAdapter;
  /**
   * The mode is not saved in the instance state, so a recreated fragment starts in sending mode
   * again.
   */
  private int mode = MODE_SEND;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
    // fragment.
    setHasOptionsMenu(true);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_template_list, container, false);
    mAdapter = new TemplateListAdapter(getContext());
    // Setting the mode on each new adapter keeps the chosen mode when only the view is recreated.
    mAdapter.setMode(mode);
    ListView listView = view.findViewById(R.id.list_template);
    listView.setAdapter(mAdapter);
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        if (mode == MODE_EDIT) {
          // The position is the row's index in the adapter, which showView fills in stored order;
          // it goes to the editor as the "position" extra.
          startActivity(new Intent(getContext(), EditTemplateActivity.class).putExtra("position", position));
        } else {
          mPresenter.sendTemplate(position);
        }
      }
    });
    mPresenter.setView(this);
    return view;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // onActivityCreated runs after onCreateView, so the adapter exists before the presenter loads
    // the list and showView fills it.
    mPresenter.onActivityCreated();
    mPresenter.loadTemplateList();
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    mPresenter.onDestroyView();
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.menu_template_list, menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == R.id.action_edit_mode) {
      mode = (mode == MODE_EDIT) ? MODE_SEND : MODE_EDIT;
      mAdapter.setMode(mode);
      // The rows are redrawn for the new mode although the data has not changed.
      mAdapter.notifyDataSetChanged();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public Context getViewContext() {
    return getContext();
  }

  @Override
  public void showView(List<TemplateItem> items) {
    // Replaces the whole content, so repeated loads do not duplicate rows.
    mAdapter.clear();
    mAdapter.addAll(items);
  }

  @Override
  public void showSnackbar(String msg) {
    Snackbar.make(getView(), msg, Snackbar.LENGTH_SHORT).show();
  }

  @Override
  public void throwStartActivity(Intent intent, String title) {
    startActivity(Intent.createChooser(intent, title));
  }
}
