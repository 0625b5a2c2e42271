/*
 * Connects a PayWaitingFragment's eleven public view fields to the views of its inflated layout,
 * and later drops those links again. Each field is looked up by its resource id as a required
 * view. Where the field's declared type is narrower than View, the result is cast to that type.
 * unbind clears every field that bind set.
 */
package com.melsavio.comic.phone.fragments;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.melsavio.comic.phone.R;

public class PayWaitingFragment$$ViewBinder<T extends
		com.melsavio.comic.phone.fragments.PayWaitingFragment> implements
		ButterKnife.ViewBinder<T> {
	@Override
	public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		view = finder.findRequiredView(source, R.id.pay_wait_continue,
				"field 'continueTV'");
		target.continueTV = finder.castView(view, R.id.pay_wait_continue,
				"field 'continueTV'");
		view = finder.findRequiredView(source,
				R.id.pay_wait_payment_info_divider, "field 'divider'");
		// divider is declared as a plain View, so no cast is needed.
		target.divider = view;
		view = finder.findRequiredView(source, R.id.pay_wait_finish,
				"field 'finishTV'");
		target.finishTV = finder.castView(view, R.id.pay_wait_finish,
				"field 'finishTV'");
		view = finder.findRequiredView(source,
				R.id.pay_wait_payment_info_layout_1, "field 'infoLayout1'");
		target.infoLayout1 = finder.castView(view,
				R.id.pay_wait_payment_info_layout_1, "field 'infoLayout1'");
		view = finder.findRequiredView(source,
				R.id.pay_wait_payment_info_layout_2, "field 'infoLayout2'");
		target.infoLayout2 = finder.castView(view,
				R.id.pay_wait_payment_info_layout_2, "field 'infoLayout2'");
		view = finder.findRequiredView(source, R.id.pay_wait_payment_info_1,
				"field 'infoTV1'");
		target.infoTV1 = finder.castView(view, R.id.pay_wait_payment_info_1,
				"field 'infoTV1'");
		view = finder.findRequiredView(source, R.id.pay_wait_payment_info_2,
				"field 'infoTV2'");
		target.infoTV2 = finder.castView(view, R.id.pay_wait_payment_info_2,
				"field 'infoTV2'");
		view = finder
				.findRequiredView(source, R.id.pay_wait_question,
						"field 'questionTV'");
		target.questionTV = finder.castView(view, R.id.pay_wait_question,
				"field 'questionTV'");
		view = finder.findRequiredView(source, R.id.pay_wait_status,
				"field 'statusTV'");
		target.statusTV = finder.castView(view, R.id.pay_wait_status,
				"field 'statusTV'");
		view = finder.findRequiredView(source,
				R.id.pay_wait_payment_info_title_1, "field 'titleTV1'");
		target.titleTV1 = finder.castView(view,
				R.id.pay_wait_payment_info_title_1, "field 'titleTV1'");
		view = finder.findRequiredView(source,
				R.id.pay_wait_payment_info_title_2, "field 'titleTV2'");
		target.titleTV2 = finder.castView(view,
				R.id.pay_wait_payment_info_title_2, "field 'titleTV2'");
	}

	@Override
	public void unbind(T target) {
		target.continueTV = null;
		target.divider = null;
		target.finishTV = null;
		target.infoLayout1 = null;
		target.infoLayout2 = null;
		target.infoTV1 = null;
		target.infoTV2 = null;
		target.questionTV = null;
		target.statusTV = null;
		target.titleTV1 = null;
		target.titleTV2 = null;
	}
}
