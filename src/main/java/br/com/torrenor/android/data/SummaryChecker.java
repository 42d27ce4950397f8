/*
 * Requests a summary refresh over the default EventBus at construction and again every 20 seconds,
 * by rescheduling itself on a Handler after each post.
 */
package br.com.torrenor.android.data;

import android.os.Handler;

import br.com.torrenor.android.data.api.event.SummaryEvent;

import de.greenrobot.event.EventBus;

import org.androidannotations.annotations.EBean;

@EBean(scope = EBean.Scope.Singleton)
public class SummaryChecker implements Runnable {
	Handler handler = new Handler();

	public SummaryChecker() {
		run();
	}

	@Override
	public void run() {
		EventBus.getDefault().post(new SummaryEvent.Request());
		handler.postDelayed(this, 20000L);
	}
}
