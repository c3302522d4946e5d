/*
 * Runs the currency exchange screen under Robolectric in English against the stub server, and
 * tests the best-rate marking on its own. The screen test reads cells from laid-out rows and
 * counts how many characters show in red; the unit test calls showBestRates on a hand-made bank
 * list and checks which values it wraps in red font tags.
 */
package by.alrarix.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import by.alrarix.Host;
import by.alrarix.R;
import by.alrarix.entity.Bank;
import by.alrarix.util.language.Language;
import by.alrarix.util.language.LanguageSwither;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExchangerActivityTest {

    private static String cell(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** How many of a cell's characters are shown in red. */
    private static int red(View row, int id) {
        CharSequence text = ((TextView) row.findViewById(id)).getText();
        int red = 0;
        // Text with no spans, such as a plain String, counts as 0.
        if (text instanceof Spanned) {
            Spanned spanned = (Spanned) text;
            for (ForegroundColorSpan span : spanned.getSpans(0, text.length(), ForegroundColorSpan.class)) {
                if (span.getForegroundColor() == Color.RED) {
                    red += spanned.getSpanEnd(span) - spanned.getSpanStart(span);
                }
            }
        }
        return red;
    }

    @Test
    public void listsEachBankUnderTheHeaderWithTheBestRatesInRed() throws Exception {
        Host.startServer();
        LanguageSwither.language = Language.ENG;
        ExchangerActivity activity = Robolectric.buildActivity(ExchangerActivity.class).setup().get();
        final ListView list = activity.findViewById(R.id.podcListView);
        Host.waitFor(() -> list.getAdapter() != null);
        // Lays out the rows so getChildAt can reach them.
        shadowOf(list).populateItems();

        assertEquals(Language.ENG.mExchanger, ((TextView) activity.findViewById(R.id.podcHeaderLabel)).getText().toString());
        // Six rows: a header row of column titles first, then the banks.
        assertEquals(6, list.getAdapter().getCount());
        assertEquals("Bank", cell(list.getChildAt(0), R.id.bankName));
        assertEquals("EUR\n(купля/продаж)", cell(list.getChildAt(0), R.id.bankEur));
        assertEquals("National Bank", cell(list.getChildAt(1), R.id.bankName));
        assertEquals("8570/8570", cell(list.getChildAt(1), R.id.bankUsd));
        // The national bank's row is never marked, however its rates compare.
        assertEquals(0, red(list.getChildAt(1), R.id.bankUsd));
        assertEquals("Priorbank", cell(list.getChildAt(3), R.id.bankName));
        assertEquals("8550/8590", cell(list.getChildAt(3), R.id.bankUsd));
        assertEquals(8, red(list.getChildAt(3), R.id.bankUsd));
        assertEquals(5, red(list.getChildAt(3), R.id.bankEur));
        assertEquals(0, red(list.getChildAt(2), R.id.bankUsd));
    }

    @Test
    public void bestRatesAreTheHighestBuyAndLowestSellOfAllButTheFirstRowTiesIncluded() {
        // Row 0 would win every column with 1 and 900 but is skipped; among the rest each S column
        // marks its lowest value and each B column its highest, every tie marked: UsdS 110, 110,
        // 111 marks both 110s, and RurB 30, 30, 29 marks both 30s.
        List<Bank> banks = Arrays.asList(
                new Bank("reference", "1", "900", "1", "900", "1", "900"),
                new Bank("a", "110", "100", "220", "200", "33", "30"),
                new Bank("b", "110", "101", "219", "199", "34", "30"),
                new Bank("c", "111", "101", "221", "201", "32", "29"));
        // Rewrites the banks' rate strings in place, wrapping each best value in a font tag.
        ExchangerActivity.showBestRates(banks);
        String red = "<font color='red'>";

        assertEquals("1", banks.get(0).getUsdS());
        assertEquals("900", banks.get(0).getUsdB());
        assertEquals(red + "110</font>", banks.get(1).getUsdS());
        assertEquals(red + "110</font>", banks.get(2).getUsdS());
        assertEquals("111", banks.get(3).getUsdS());
        assertEquals("100", banks.get(1).getUsdB());
        assertEquals(red + "101</font>", banks.get(2).getUsdB());
        assertEquals(red + "101</font>", banks.get(3).getUsdB());
        assertEquals(red + "219</font>", banks.get(2).getEurS());
        assertEquals(red + "201</font>", banks.get(3).getEurB());
        assertEquals(red + "32</font>", banks.get(3).getRurS());
        assertEquals(red + "30</font>", banks.get(1).getRurB());
        assertEquals(red + "30</font>", banks.get(2).getRurB());
    }
}
