package net.cybelia.baby.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HtmlUtilsTest {

    @Test
    public void filterHtmlKeepsOnlyTheTextWithoutScriptAndStyleBodies() {
        assertEquals("Week 12: the baby moves",
                HtmlUtils.filterHtml("<p>Week 12: <b>the baby</b> moves</p><br"));
        assertEquals("Week 12 tips",
                HtmlUtils.filterHtml("<style type=\"text/css\">p {\n color: red; }</style>Week 12"
                        + "<SCRIPT>var a = 1 < 2;</ script > tips"));
    }

    @Test
    public void errorImageIsAddedToEveryImage() {
        String html = HtmlUtils.addErrorImage("<img src=\"a.png\"><img src=\"b.png\">", "err.png");
        // Limit -1 keeps trailing empty pieces, so pieces minus one is the number of matches even
        // when one ends the string.
        assertEquals(2, html.split("onError=\"this.src='err.png'\"", -1).length - 1);
    }
}
