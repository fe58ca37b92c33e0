/*
 * Drives the screens of the running program by calling handleKey directly, then checks the
 * selection, the shown screen and private fields read by reflection. Popup menus are built over a
 * proxy controller that stores the code of the chosen item in a static array. A notice ticker is
 * run by hand on a fresh TickerTask rather than the shared one, and the task screen is checked for
 * keys, closing and the screen it leaves. The setup runs one search so the users list has rows.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import org.junit.BeforeClass;
import org.junit.Test;

/** The users list, the popup menu, the timer and the task screen, on the running program. */
public class ScreensTest {
    /**
     * LEFT and RIGHT are passed as the keyCode, the values TaskHelper maps to actions 1 and 2; UP,
     * DOWN and FIRE are passed as the gameKey with keyCode 0.
     */
    static final int LEFT = 1048576, RIGHT = 1048577, UP = 1048587, DOWN = 1048588, FIRE = 1048589;

    @BeforeClass
    public static void start() throws Exception {
        Program.start();
        // A search with an empty form, so that the list holds users; the first test needs at least
        // four rows.
        Program.run(new AccountLoginTask(new AccountForm()));
    }

    /**
     * getDeclaredField looks only in the given class, so the class that declares the field must be
     * passed, such as ScrollList or Form.
     */
    static Object field(Object of, Class<?> in, String name) throws Exception {
        Field f = in.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(of);
    }

    @Test
    public void listKeysKeepSelectionInRange() throws Exception {
        Group list = Group.list;
        int last = list.itemCount() - 1;
        assertTrue(last >= 3);
        list.setSelected(0);
        // UP on the first row stays there, the list does not wrap; DOWN with type 2 still moves
        // one row.
        list.handleKey(0, UP, 1);
        assertEquals(0, list.getSelected());
        list.handleKey(0, DOWN, 2);
        assertEquals(1, list.getSelected());
        list.handleKey('7', 0, 1);
        assertEquals(last, list.getSelected());
        list.handleKey(0, DOWN, 1);
        assertEquals(last, list.getSelected());
        list.handleKey('3', 0, 1);
        // '3' moves up one visible page, stopping at 0; with last 9 and 5 visible rows it goes
        // from 9 to 4.
        assertEquals(Math.max(0, last - list.getVisibleCount()), list.getSelected());
        list.handleKey('1', 0, 1);
        list.handleKey('9', 0, 1);
        // '1' then '9' go to the top and one page down, no further than the last row.
        assertEquals(Math.min(last, list.getVisibleCount()), list.getSelected());
        // Type 3 does not move the selection.
        list.handleKey(0, DOWN, 3);
        assertEquals(Math.min(last, list.getVisibleCount()), list.getSelected());
    }

    @Test
    public void fireIsClaimedAndOpensTheMenu() throws Exception {
        Group.list.setSelected(1);
        Group.list.handleKey(0, FIRE, 1);
        assertEquals(1, Group.list.getSelected());
        // FIRE leaves the selection on row 1 and makes the popup menu the current canvas.
        Position menu = (Position) Screens.current();
        Program.waitFor(() -> Screens.display.getCurrent() == menu);
        assertEquals(12, menu.model.items.size());
        assertEquals("Search", menu.model.getItem(0).text);
        assertNull(menu.model.getItem(10).text);
        // The separator row, left idle, has no label to scroll.
        menu.handleKey('7', 0, 1);
        menu.handleKey(0, UP, 1);
        for (int i = 0; i < 9; i++) menu.tickScroll();
        assertEquals(0, field(menu, Position.class, "textScroll"));
        // RIGHT closes the menu and the users list is current again.
        menu.handleKey(RIGHT, 0, 1);
        assertSame(Group.list, Screens.current());
    }

    /**
     * Written by the proxy below with the code of the item chosen.
     */
    static int[] chosen = new int[1];

    static Position menu(int size, String longText) throws InterruptedException {
        MoveMode model = new MoveMode();
        model.keyHandler = (GroupController) Proxy.newProxyInstance(GroupController.class.getClassLoader(),
                new Class<?>[] { GroupController.class }, (proxy, method, args) -> {
                    // The third argument of moveTo is the chosen item's code; any other call is
                    // ignored.
                    if (method.getName().equals("moveTo")) chosen[0] = (Integer) args[2];
                    return null;
                });
        // Items 1 to size get their own number as code, item 2 takes the given label, and Back
        // with -10001 comes last.
        for (int i = 1; i <= size; i++) model.addItem(i == 2 ? longText : "Item " + i, i);
        model.addItem("Back", -10001);
        Position menu = new Position(model);
        menu.parent = Group.list;
        Program.show(menu);
        // Laid out by hand so visibleRows and rowHeight hold the values read below.
        menu.layout();
        return menu;
    }

    @Test
    public void menuMovesWrapsAndPages() throws Exception {
        Position menu = menu(40, "Item 2");
        // Visible rows as the height left for rows over one row's height; with 41 items the menu
        // must page.
        int rows = (Integer) field(menu, Position.class, "visibleRows") / (Integer) field(menu, Position.class, "rowHeight");
        assertTrue(rows < 41);
        // UP from the first item wraps to Back, and DOWN with type 2 wraps back to item 1.
        menu.handleKey(0, UP, 1);
        assertEquals(-10001, menu.getSelectedCode());
        menu.handleKey(0, DOWN, 2);
        assertEquals(1, menu.getSelectedCode());
        menu.handleKey('9', 0, 1);
        // '9' moves one page down, '3' one page back up.
        assertEquals(1 + rows, menu.getSelectedCode());
        menu.handleKey('3', 0, 1);
        assertEquals(1, menu.getSelectedCode());
        menu.handleKey('7', 0, 1);
        assertEquals(-10001, menu.getSelectedCode());
        menu.handleKey('1', 0, 1);
        menu.handleKey('5', 0, 1);
        menu.handleKey(0, DOWN, 3);
        assertEquals(1, menu.getSelectedCode());
        // None of these keys closes the menu.
        assertSame(menu, Screens.current());
    }

    @Test
    public void menuRunsCommandGoesBackAndCloses() throws Exception {
        Position menu = menu(3, "Item 2");
        // DOWN then FIRE picks the second item, so code 2 reaches moveTo.
        menu.handleKey(0, DOWN, 1);
        menu.handleKey(0, FIRE, 1);
        assertEquals(2, chosen[0]);
        menu.handleKey('7', 0, 1);
        // LEFT with Back selected returns to the users list.
        menu.handleKey(LEFT, 0, 1);
        assertSame(Group.list, Screens.shown);

        Position over = menu(3, "Item 2");
        Position sub = menu(3, "Item 2");
        sub.parent = over;
        // Back and FIRE in a submenu return to its parent menu only.
        sub.handleKey('7', 0, 1);
        sub.handleKey(0, FIRE, 1);
        assertSame(over, Screens.shown);
        // RIGHT from the submenu ends on the users list, the parent of over, not on over.
        sub.handleKey(RIGHT, 0, 1);
        assertSame(Group.list, Screens.shown);
    }

    @Test
    public void longLabelScrollsAfterEightTicks() throws Exception {
        Position menu = menu(3, "A label far too long to be shown whole in the popup menu of the program");
        // Not current, so that only this test ticks it.
        Program.show(Group.list);
        menu.handleKey(0, DOWN, 1);
        // Seven ticks on the long label leave it still; two more move it 4.
        for (int i = 0; i < 7; i++) menu.tickScroll();
        assertEquals(0, field(menu, Position.class, "textScroll"));
        menu.tickScroll();
        menu.tickScroll();
        assertEquals(4, field(menu, Position.class, "textScroll"));
        menu.handleKey(0, DOWN, 1);
        // On item 3, a short label, nine ticks leave the scroll at 0.
        for (int i = 0; i < 9; i++) menu.tickScroll();
        assertEquals(0, field(menu, Position.class, "textScroll"));
    }

    @Test
    public void noticeBlinksOnHeaderAndAlert() throws Exception {
        // Waits until the shared ticker is idle, so it does not write the list's subtitle while
        // this test reads it.
        Program.waitFor(() -> TickerTask.instance.target == null);
        TickerTask ticker = new TickerTask();
        ticker.target = Group.list;
        ticker.tickerText = "Sent";
        ticker.blinkCount = 2;
        String[] seen = new String[3];
        for (int i = 0; i < 3; i++) {
            ticker.run();
            seen[i] = (String) field(Group.list, ScrollList.class, "subtitle");
        }
        // With blinkCount 2, three runs show the text, a blank, then nothing, and the ticker lets
        // go of its target.
        assertArrayEquals(new String[] { "Sent", " ", null }, seen);
        assertNull(ticker.target);

        Report report = new Report("Error", "Error 159.0");
        ticker.target = report;
        TickerTask.setTicker(report, "Error");
        assertEquals("Error", report.alert.getTicker().getString());
        // One run takes the ticker off the alert and leaves its text as it was.
        ticker.run();
        assertNull(report.alert.getTicker());
        assertEquals("Error 159.0", report.alert.getString());

        Report bare = new Report("Error", null);
        TickerTask.setTicker(bare, "Error");
        ticker.target = bare;
        // An alert with null text also frees the ticker after one run.
        ticker.run();
        assertNull(ticker.target);
    }

    @Test
    public void taskScreenPassesKeysAndClosesWhenDone() throws Exception {
        Program.show(Group.list);
        // An error that reaches the program is shown as an alert with its code.
        GameUi.instance.handle(new ClientCommand(159, 0));
        Report shown = (Report) TickerTask.instance.target;
        assertEquals("Error 159.0", shown.alert.getString());
        Program.waitFor(() -> Screens.display.getCurrent() == shown.alert);

        Program.show(Group.list);
        AccountLoginTask search = new AccountLoginTask(new AccountForm());
        TaskHelper.run(search, "Searching");
        TaskHelper helper = GameUi.queue.helper;
        // RIGHT is action 2 for the task; the cancelled search finishes and the list is shown
        // again.
        helper.handleKey(RIGHT, 0, 1);
        assertTrue(search.isFinished());
        assertSame(Group.list, Screens.shown);

        UserSession bob = Program.user(1002);
        InventoryMoveTask move = new InventoryMoveTask(3, bob);
        TaskHelper.run(move, "Invisible list");
        helper = GameUi.queue.helper;
        Program.waitFor(move::isFinished);
        // Called by hand once the move has finished; the executed and finished task closes the
        // helper, and slot3 holds the new item id.
        helper.refreshSoftKeys();
        assertSame(Group.list, Screens.shown);
        assertTrue(bob.slot3 != 0);

        // The own profile's form, once its task screen has closed, stays shown with a field in focus.
        Group.list.setSelected(0);
        Group.list.handleKey(0, FIRE, 1);
        Position menu = (Position) Screens.current();
        Program.waitFor(() -> Screens.display.getCurrent() == menu);
        // '1' goes to the top item, and DOWN with FIRE picks the second, which opens the own
        // profile form.
        menu.handleKey('1', 0, 1);
        menu.handleKey(0, DOWN, 1);
        menu.handleKey(0, FIRE, 1);
        Program.waitFor(() -> Screens.shown instanceof ProfileScreen && Screens.display.getCurrent() == Screens.shown);
        // Waits beyond one 250 ms timer period before reading Form's private focus index by
        // reflection.
        Thread.sleep(300);
        assertTrue((Integer) field(Screens.shown, javax.microedition.lcdui.Form.class, "focusItemIndex") >= 0);
    }
}
