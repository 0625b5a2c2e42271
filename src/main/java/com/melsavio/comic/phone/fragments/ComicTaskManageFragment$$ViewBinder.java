/*
 * Copies the fragment's five view references out of its inflated layout. bind looks each one up by
 * id as a required view, so a layout lacking any of them fails at bind time, then casts it to the
 * field's type, with the quoted field name used only in the failure message. unbind sets the same
 * five fields back to null. The fragment calls ButterKnife.bind from onCreateView and
 * ButterKnife.unbind at the end of onDestroyView, which reach these two methods.
 */
package com.melsavio.comic.phone.fragments;

import android.view.View;

import butterknife.ButterKnife;

import com.melsavio.comic.phone.R;

public class ComicTaskManageFragment$$ViewBinder<T extends ComicTaskManageFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.id_download_loading_layout, "field 'loadingLayout'");
    target.loadingLayout = finder.castView(view, R.id.id_download_loading_layout, "field 'loadingLayout'");
    view = finder.findRequiredView(source, R.id.download_memory_usage, "field 'mProgressBar'");
    target.mProgressBar = finder.castView(view, R.id.download_memory_usage, "field 'mProgressBar'");
    view = finder.findRequiredView(source, R.id.id_download_list, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.id_download_list, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.id_download_storage_info_usable, "field 'mStorageInfo'");
    target.mStorageInfo = finder.castView(view, R.id.id_download_storage_info_usable, "field 'mStorageInfo'");
    view = finder.findRequiredView(source, R.id.id_download_storage_info_used, "field 'mUsedStorageInfo'");
    target.mUsedStorageInfo = finder.castView(view, R.id.id_download_storage_info_used, "field 'mUsedStorageInfo'");
  }

  @Override public void unbind(T target) {
    target.loadingLayout = null;
    target.mProgressBar = null;
    target.mRecyclerView = null;
    target.mStorageInfo = null;
    target.mUsedStorageInfo = null;
  }
}
