/*
 * Tests the list side against the dictionary assets: typing and the search key, opening rows, what
 * a row shows, and the history and favorites lists with their edit and delete controls. The last
 * two tests call BisObject directly to pin the lookup and history rules. Positions rest on the
 * sorted asset order. In the first dictionary that is apple 0, book 1, café 2, cat 3, dog 4, night
 * 7 and water 12; in the second, amor 0, aqua 1 and roma 10.
 */
package alnoria.common.code;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Searching and reading the dictionaries, the history and the favorites lists. */
public class DictionaryJobsTest extends AppTestBase {
    private EditText box() {
        return dict().mListFragment.getView().findViewById(R.id.id_inputtext);
    }

    private int rowIcon(int position) {
        return shadowOf(((ImageView) row(position).findViewById(R.id.bis_item_icon)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void typingScrollsToTheNearestWord() throws Exception {
        launch();
        // Typing moves the selection to the lower bound of the text: "ni" lands on night at 7.
        box().setText("Ni");
        waitUntil(() -> list().getSelectedItemPosition() == 7);
        assertEquals("night", rowWord(7));
    }

    @Test
    public void searchKeyOpensAnExactMatchOnlyAndIgnoresEmptyText() {
        launch();
        box().setText("");
        box().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle(300);
        // Empty text is ignored, and the list page stays.
        assertEquals(0, page());

        box().setText("nigh");
        box().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle(300);
        // nigh is no exact match, so the page stays on the list, but the selection moves to night.
        assertEquals(0, page());
        assertEquals(7, list().getSelectedItemPosition());

        box().setText("PARIS");
        box().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle(300);
        // PARIS matches in any case, so its entry opens on page 1.
        assertEquals(1, page());
        assertTrue(shownEntry().contains("capital city of France"));
    }

    @Test
    public void tappingARowOpensItsEntryAndRecordsItInHistory() {
        launch();
        tapRow(3);
        assertEquals(1, page());
        assertTrue(shownEntry().startsWith("<b>cat</b>"));
        assertEquals("cat", box().getText().toString());
        // The tapped word becomes history row 0.
        assertEquals("cat", activity.mBisObject.getItemFromID(0, 2).getWord());
    }

    @Test
    public void rowsShowWordPhoneticAndDictionaryIcon() {
        launch();
        assertEquals("/kæt/", ((TextView) row(3).findViewById(R.id.bis_item_phonetic)).getText().toString());
        assertEquals(R.drawable.lang1_flag, rowIcon(3));
        showType(1);
        assertEquals("amor", rowWord(0));
        assertEquals(R.drawable.lang2_flag, rowIcon(0));

        tapRow(0);
        showType(2);
        assertEquals("amor", rowWord(0));
        // History items have no phonetic, so that row hides the phonetic field.
        assertEquals(View.GONE, row(0).findViewById(R.id.bis_item_phonetic).getVisibility());
    }

    @Test
    public void historyListsNewestFirstAndOpensTheWordInItsOwnDictionary() {
        launch();
        tapRow(0);
        showType(1);
        tapRow(1);
        // Added straight to the database, so dog is a favorite but never enters history.
        activity.mBisObject.mHisHelper.AddFavorite("dog", 0);
        showType(2);
        assertEquals(2, list().getAdapter().getCount());
        // Newest first: aqua, opened last, is on top, and each row shows its own dictionary's
        // flag.
        assertEquals("aqua", rowWord(0));
        assertEquals(R.drawable.lang2_flag, rowIcon(0));
        assertEquals(R.drawable.lang1_flag, rowIcon(1));
        tapRow(1);
        // History row 1 opens apple from the first dictionary, found again by lookup.
        assertTrue(shownEntry().startsWith("<b>apple</b>"));

        showType(3);
        assertEquals(1, list().getAdapter().getCount());
        assertEquals("dog", rowWord(0));
        tapRow(0);
        assertTrue(shownEntry().startsWith("<b>dog</b>"));
    }

    @Test
    public void editModeDeletesOneRowAndDoneLeavesIt() {
        launch();
        tapRow(0);
        tapRow(1);
        showType(2);
        View edit = dict().mListFragment.getView().findViewById(R.id.id_btedit);
        View done = dict().mListFragment.getView().findViewById(R.id.id_btdone);
        assertEquals(View.GONE, row(0).findViewById(R.id.bis_item_del).getVisibility());
        edit.performClick();
        assertEquals(View.VISIBLE, done.getVisibility());
        assertEquals(View.GONE, edit.getVisibility());
        View delete = row(0).findViewById(R.id.bis_item_del);
        assertEquals(View.VISIBLE, delete.getVisibility());
        // Row 0 is book, the newer of the two, so apple remains.
        delete.performClick();
        assertEquals(1, list().getAdapter().getCount());
        assertEquals("apple", rowWord(0));
        done.performClick();
        assertEquals(View.GONE, row(0).findViewById(R.id.bis_item_del).getVisibility());
        assertEquals(View.VISIBLE, edit.getVisibility());
    }

    @Test
    public void deleteAllNeedsASecondPressWithinOneSecond() {
        launch();
        tapRow(0);
        showType(2);
        dict().mListFragment.getView().findViewById(R.id.id_btedit).performClick();
        View deleteAll = dict().mListFragment.getView().findViewById(R.id.id_btdelall);

        deleteAll.performClick();
        assertEquals("Press again to delete all", ShadowToast.getTextOfLatestToast());
        // Waiting past one second makes the next press count as a first press again, so only the
        // toast shows and the row stays.
        idle(1100);
        ShadowToast.reset();
        deleteAll.performClick();
        assertEquals("Press again to delete all", ShadowToast.getTextOfLatestToast());
        assertEquals(1, list().getAdapter().getCount());
        idle(500);
        deleteAll.performClick();
        // A second press within the second deletes the whole list.
        assertEquals(0, list().getAdapter().getCount());
    }

    @Test
    public void lookupRules() {
        BisObject bis = launch().mBisObject;
        boolean[] exactly = new boolean[1];
        // "a" sorts before apple, so the result is position 0 with no match.
        assertEquals(0, bis.lookUpWord("a", 0, exactly));
        assertFalse(exactly[0]);
        // "cas" falls between café and cat, so the next word, cat at 3, is returned.
        assertEquals(3, bis.lookUpWord("cas", 0, exactly));
        assertFalse(exactly[0]);
        // "zebra" is past every word: 13 is clamped to the last row, 12.
        assertEquals(12, bis.lookUpWord("zebra", 0, exactly));
        assertFalse(exactly[0]);
        assertEquals(10, bis.lookUpWord("roma", 1, exactly));
        assertTrue(exactly[0]);
        // Lowercasing both sides makes CAFÉ an exact match for café at 2.
        assertEquals(2, bis.lookUpWord("CAFÉ", 0, exactly));
        assertTrue(exactly[0]);
    }

    @Test
    public void historyMovesAReopenedWordToTheTopAndFavoritesArePerDictionary() {
        BisObject bis = launch().mBisObject;
        bis.getDetailOfPosition(0, 0);
        bis.getDetailOfPosition(1, 0);
        // Reopening apple gives it a new, larger time, so it moves above book without a duplicate
        // row.
        bis.getDetailOfPosition(0, 0);
        assertEquals(2, bis.GetItemCount(2));
        assertEquals("apple", bis.getItemFromID(0, 2).getWord());
        assertEquals("book", bis.getItemFromID(1, 2).getWord());

        bis.mHisHelper.AddFavorite("sol", 1);
        assertTrue(bis.isFavorite("sol", 1));
        assertFalse(bis.isFavorite("sol", 0));
        // Favorites are keyed by word and dictionary, so removing sol from the first dictionary
        // leaves the second one's entry.
        bis.mHisHelper.RemoveFavorite("sol", 0);
        assertTrue(bis.isFavorite("sol", 1));
    }
}
