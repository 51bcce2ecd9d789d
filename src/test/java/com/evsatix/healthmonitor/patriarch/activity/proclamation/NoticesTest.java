/*
 * Checks the notice lists on the home screen and on the notices screen, both filled from the stub
 * backend, and the detail screen with its images. The notices screen pages with a pull-to-refresh
 * list. Pulling at the end loads the next page, and pulling at the top reloads the first page. A
 * refused page request and a failed one must not lose the paging position.
 */
package com.evsatix.healthmonitor.patriarch.activity.proclamation;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.evsatix.healthmonitor.patriarch.AppTestBase;
import com.evsatix.healthmonitor.patriarch.R;
import com.evsatix.healthmonitor.patriarch.activity.MainActivity;
import com.google.gson.JsonArray;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Arrays;

import org.junit.Test;

public class NoticesTest extends AppTestBase {
    private static String title(ListView list, int position) {
        // Renders the row fresh, without a recycled view, and returns its first text, the title.
        return texts(list.getAdapter().getView(position, null, list)).get(0);
    }

    private static void open(ListView list, int position) {
        // Clicks with the adapter's own view so the list's item listener receives the row at that
        // position.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** The notice's images once loaded from the stub (a 64 px square each), null for those it has none of. */
    private static Integer[] imageSizes(InformationDetailActivity detail, int count) {
        ImageView[] views = {detail.findViewById(R.id.iv_image1), detail.findViewById(R.id.iv_image2), detail.findViewById(R.id.iv_image3)};
        // count must be 1 to 3. Only the last expected view is waited for, and then all three are
        // read.
        waitUntil(() -> views[count - 1].getDrawable() != null);
        Integer[] sizes = new Integer[3];
        for (int i = 0; i < 3; i++) {
            sizes[i] = views[i].getDrawable() == null ? null : ((BitmapDrawable) views[i].getDrawable()).getBitmap().getWidth();
        }
        return sizes;
    }

    @Test
    public void noticesComePageByPageAndOpenWithTheirImages() {
        addParent("13812345678", "abc123");
        MainActivity main = loginToHome("13812345678", "abc123");
        ListView home = main.findViewById(R.id.lv_information);
        waitUntil(() -> home.getAdapter().getCount() == 5);
        open(home, 0);
        InformationDetailActivity first = follow(main, InformationDetailActivity.class);
        assertEquals("[信息公告, 寒假安排, 寒假自1月20日开始，2月18日返校。]", texts(first.getWindow().getDecorView()).toString().replace("\n", ""));
        assertEquals("[64, null, null]", Arrays.toString(imageSizes(first, 1)));

        click(main, R.id.iv_information);
        InformationActivity notices = follow(main, InformationActivity.class);
        PullToRefreshListView pullable = notices.findViewById(R.id.lv_hot_infos);
        ListView list = pullable.getRefreshableView();
        // Five notices plus two, because the pull-to-refresh list adds its header and footer rows
        // to the adapter count.
        waitUntil(() -> list.getAdapter().getCount() == 5 + 2);
        // A page refused, then one whose request fails: the next pull still brings the second page.
        backend.refusals.put("index/queryHotInfos", 40001);
        // Scrolling to the end and pulling with -1500 asks for the next page. The refusal is set
        // for this pull only.
        list.setSelection(5);
        idle();
        pull(pullable, -1500);
        waitUntil(() -> !pullable.isRefreshing());
        backend.refusals.clear();
        // The second pull runs with the stub's clock an hour ahead, and the clock is reset right
        // after it.
        backend.clockOffset = 3600 * 1000;
        list.setSelection(5);
        idle();
        pull(pullable, -1500);
        waitUntil(() -> !pullable.isRefreshing());
        backend.clockOffset = 0;
        list.setSelection(5);
        idle();
        pull(pullable, -1500);
        // The third pull adds the one notice of page two, at position 6, after the header and five
        // first-page rows.
        waitUntil(() -> list.getAdapter().getCount() == 6 + 2);
        assertEquals("寒假安排", title(list, 1));
        assertEquals("秋季开学通知", title(list, 6));
        open(list, 6);
        InformationDetailActivity detail = follow(notices, InformationDetailActivity.class);
        assertEquals("[信息公告, 秋季开学通知, 新学期于9月1日开学，请按时到校。]", texts(detail.getWindow().getDecorView()).toString().replace("\n", ""));
        assertEquals("[64, 64, 64]", Arrays.toString(imageSizes(detail, 3)));

        list.setSelection(1);
        idle();
        // Pulling at the top reloads the first page alone, so the second page's row is dropped.
        pull(pullable, 1500);
        waitUntil(() -> list.getAdapter().getCount() == 5 + 2);
        assertEquals(View.GONE, notices.findViewById(R.id.ll_no_record).getVisibility());
    }

    @Test
    public void withoutNoticesTheEmptyViewsShow() {
        // An empty notice array in the seed leaves both the home list and the notices list empty.
        backend.seed.add("notices", new JsonArray());
        addParent("13812345678", "abc123");
        MainActivity main = loginToHome("13812345678", "abc123");
        click(main, R.id.iv_information);
        InformationActivity notices = follow(main, InformationActivity.class);
        waitUntil(() -> notices.findViewById(R.id.ll_no_record).getVisibility() == View.VISIBLE);
        assertEquals("[信息公告, 暂无公告]", texts(notices.getWindow().getDecorView()).toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_hot_information_empty).getVisibility());
    }
}
