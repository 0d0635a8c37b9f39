/*
 * Tests the knowledge search screen and its results screen against a server that is started and
 * logged into before each test. openSearch reaches SearchActivity the way a user does, through the
 * search icon of KnowLedgeActivity; it builds the activity from the started intent and waits until
 * the word list has rows. The tests then type or tap words and check several results: the intents
 * started, the toast for an empty keyword, the server's searchHistory table after a search or a
 * clear, and the results list after an EventBus refresh event.
 */
package com.android.custom.dianchang.ui.knowledge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.android.custom.dianchang.R;
import com.android.custom.dianchang.TestSupport;
import com.android.custom.dianchang.ui.knowledge.search.KnowLedgeRefreshEvent;
import com.android.custom.dianchang.ui.knowledge.search.SearchActivity;
import com.android.custom.dianchang.ui.knowledge.search.SearchResultActivity;
import com.google.gson.JsonElement;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        TestSupport.login(server, "zhangwei", "123456");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens the search screen from the knowledge base's search icon and waits for the words. */
    private static SearchActivity openSearch() {
        KnowLedgeActivity knowledge = Robolectric.buildActivity(KnowLedgeActivity.class).setup().get();
        knowledge.findViewById(R.id.iv_top_view_rightleft_image).performClick();
        Intent intent = shadowOf(knowledge).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        // The word list loads from the server, so no test starts until it has at least one row.
        TestSupport.waitUntil(() -> Screens.rows(search.findViewById(R.id.key_word_history)).size() > 0);
        return search;
    }

    /** D4: history and hot words show; typed text opens the results, which the server then remembers; a tapped word searches too. */
    @Test
    public void searchByTypedTextAndByWord() {
        SearchActivity search = openSearch();
        RecyclerView words = search.findViewById(R.id.key_word_history);
        // History and hot words share one list in this order; position 5, tapped below, is the
        // last word.
        assertEquals(List.of("过温", "变流器", "偏航", "齿轮箱", "绝缘", "SVG"), Screens.rows(words));
        assertEquals(View.VISIBLE, search.findViewById(R.id.ll_delete_word).getVisibility());

        ((EditText) search.findViewById(R.id.et_search)).setText("偏航");
        // The search starts SearchResultActivity; building it from that intent shows the keyword
        // carried over and the results it found.
        search.findViewById(R.id.tv_search).performClick();
        Intent intent = shadowOf(search).getNextStartedActivity();
        assertEquals(SearchResultActivity.class.getName(), intent.getComponent().getClassName());
        SearchResultActivity result = Robolectric.buildActivity(SearchResultActivity.class, intent).setup().get();
        RecyclerView list = result.findViewById(R.id.rv_list);
        TestSupport.waitUntil(() -> Screens.rows(list).size() > 0);
        assertEquals("偏航", ((EditText) result.findViewById(R.id.et_search)).getText().toString());
        assertEquals(List.of("风机偏航时剧烈抖动", "偏航系统异响分析"), Screens.titles(list));
        // Index 1 of searchHistory now holds the typed word, which shows the server recorded this
        // search.
        assertEquals("偏航", server.table("searchHistory").get(1).getAsJsonObject().get("word").getAsString());

        // Tapping a word puts it in the search box and starts another search with the word in the
        // mSearchWord extra.
        Screens.tap(words, 5);
        intent = shadowOf(search).getNextStartedActivity();
        assertEquals("SVG", intent.getStringExtra("mSearchWord"));
        assertEquals("SVG", ((EditText) search.findViewById(R.id.et_search)).getText().toString());
    }

    /** An empty keyword is refused with its toast and opens nothing. */
    @Test
    public void emptyKeywordIsRefused() {
        SearchActivity search = openSearch();
        search.findViewById(R.id.tv_search).performClick();
        assertEquals("请输入", Screens.toast());
        // null means the click recorded no activity start at all.
        assertNull(shadowOf(search).getNextStartedActivity());
    }

    /** D5: the delete icon clears the user's history on the server and empties the list. */
    @Test
    public void clearSearchHistory() {
        SearchActivity search = openSearch();
        search.findViewById(R.id.iv_delete_word).performClick();
        // The delete row hides once the clear has been handled, so its visibility is what the test
        // waits on.
        TestSupport.waitUntil(() -> search.findViewById(R.id.ll_delete_word).getVisibility() == View.GONE);
        assertEquals(0, Screens.rows(search.findViewById(R.id.key_word_history)).size());
        for (JsonElement h : server.table("searchHistory")) {
            // After the clear, no row in the server table has userId 1001.
            assertTrue(!"1001".equals(h.getAsJsonObject().get("userId").getAsString()));
        }
    }

    /** The results screen searches again on a KnowLedgeRefreshEvent; tapping its search box goes back. */
    @Test
    public void resultsFollowRefreshEventAndBoxGoesBack() {
        // The results screen is built directly with the mSearchWord extra, without going through
        // the search screen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class)
                .putExtra("mSearchWord", "偏航");
        SearchResultActivity result = Robolectric.buildActivity(SearchResultActivity.class, intent).setup().get();
        RecyclerView list = result.findViewById(R.id.rv_list);
        TestSupport.waitUntil(() -> Screens.rows(list).size() == 2);

        // Posting the event on the default EventBus makes the open results screen search again
        // with the new word, so 2 rows for the first word become 1.
        EventBus.getDefault().post(KnowLedgeRefreshEvent.Companion.create("SVG"));
        TestSupport.waitUntil(() -> Screens.rows(list).size() == 1);
        assertEquals(List.of("SVG装置日常巡检要点"), Screens.titles(list));

        result.findViewById(R.id.et_search).performClick();
        // Tapping the search box finishes the results activity rather than editing in place.
        assertTrue(result.isFinishing());
    }
}
