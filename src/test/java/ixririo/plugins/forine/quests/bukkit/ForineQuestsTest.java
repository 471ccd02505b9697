/*
 * Checks plugin start-up and timing on the shared server from TestServer. It verifies that
 * enabling loads the configured blocks for each quest type, creates the quests table and sets
 * future reset dates. It also checks that the weekly and monthly dates follow from a given daily
 * date. Disabling must stop the reset timer, and QuestTable must find a player's row by uuid or by
 * name. The date test calls private methods by reflection and recomputes the real dates
 * afterwards.
 */
package ixririo.plugins.forine.quests.bukkit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.junit.jupiter.api.Test;
import org.yaml.snakeyaml.Yaml;

import ixririo.plugins.forine.quests.bukkit.data.QuestTable;
import ixririo.plugins.forine.quests.bukkit.data.QuestType;

class ForineQuestsTest {

    @Test
    @SuppressWarnings("unchecked")
    void enablingReadsBlocksCreatesTableAndSetsDates() throws Exception {
        TestServer.get();
        ForineQuests plugin = ForineQuests.getInstance();

        // Expected ids come from the packaged config, keyed by the lower-cased type name.
        // TestServer's extra daily block, whose table is nowhere, is not in this resource. Equal
        // key sets therefore show that the plugin dropped that block.
        Map<String, Object> blocks = (Map<String, Object>) new Yaml()
                .<Map<String, Object>>load(getClass().getResourceAsStream("/config.yml")).get("blocks");
        for (QuestType type : QuestType.values())
            assertEquals(((Map<String, Object>) blocks.get(type.name().toLowerCase())).keySet(),
                    plugin.getBlocks().get(type).keySet());
        // The id of TestServer's block with the unknown table must not be findable either.
        assertEquals(null, plugin.findBlock("unknown"));

        try (ResultSet tables = TestServer.connection().getMetaData()
                .getTables(null, null, "quests", null)) {
            assertTrue(tables.next());
        }

        Date daily = plugin.getDates().get(QuestType.DAILY);
        Date weekly = plugin.getDates().get(QuestType.WEEKLY);
        Date monthly = plugin.getDates().get(QuestType.MONTHLY);
        // The daily reset lies ahead and falls on the configured hour. The weekly and monthly
        // resets come no earlier than it.
        assertTrue(daily.after(new Date()));
        assertEquals(plugin.getConfig().getInt("recalculation.hours"), field(daily, Calendar.HOUR_OF_DAY));
        assertEquals(Calendar.TUESDAY, field(weekly, Calendar.DAY_OF_WEEK));
        assertEquals(1, field(monthly, Calendar.DAY_OF_MONTH));
        assertFalse(weekly.before(daily));
        assertFalse(monthly.before(daily));
    }

    /**
     * Uses the default time zone and locale, the same ones the plugin's dates are checked against.
     */
    private static int field(Date date, int field) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(field);
    }

    @Test
    void weeklyDateIsTheComingTuesdayAndMonthlyDateTheComing1st() throws Exception {
        TestServer.get();
        ForineQuests plugin = ForineQuests.getInstance();
        Locale locale = Locale.getDefault();
        // Calendar.getInstance takes its first day of the week from the default locale, so the
        // methods under test see weeks that start on Monday.
        Locale.setDefault(new Locale("ru", "RU"));
        try {
            // A Sunday in a locale whose weeks start on Monday, a Tuesday, and a 1st.
            assertDates(plugin, "2026-12-20", "2026-12-22", "2027-01-01");
            // A daily date that is already a Tuesday keeps that same day as the weekly date
            // instead of moving a week ahead.
            assertDates(plugin, "2026-12-22", "2026-12-22", "2027-01-01");
            // On a 1st the monthly date is that same day. A Friday moves the weekly date four days
            // on, to the next Tuesday.
            assertDates(plugin, "2027-01-01", "2027-01-05", "2027-01-01");
        } finally {
            Locale.setDefault(locale);
            // The fake dates were written into the plugin's shared map, so the real ones are
            // recomputed. The daily date comes first because the other two are built from it.
            for (String method : new String[] {"updateRecalcDate", "updateWeeklyDate", "updateMonthlyDate"})
                invoke(plugin, method);
        }
    }

    private static void assertDates(ForineQuests plugin, String daily, String weekly, String monthly) throws Exception {
        // Every expected date keeps hour 04 like the daily date, so the weekly and monthly methods
        // must carry over its time of day.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH");
        plugin.getDates().put(QuestType.DAILY, format.parse(daily + " 04"));
        invoke(plugin, "updateWeeklyDate");
        invoke(plugin, "updateMonthlyDate");
        assertEquals(format.parse(weekly + " 04"), plugin.getDates().get(QuestType.WEEKLY));
        assertEquals(format.parse(monthly + " 04"), plugin.getDates().get(QuestType.MONTHLY));
    }

    /**
     * Calls a private no-argument method; an exception it throws arrives wrapped in
     * InvocationTargetException.
     */
    private static void invoke(ForineQuests plugin, String name) throws Exception {
        Method method = ForineQuests.class.getDeclaredMethod(name);
        method.setAccessible(true);
        method.invoke(plugin);
    }

    @Test
    void disablingCancelsTheResetTimer() throws Exception {
        TestServer.get();
        ForineQuests plugin = ForineQuests.getInstance();
        // Timer- is the default thread name of a java.util.Timer. The wait passes only once no
        // such thread is left anywhere in the JVM.
        Bukkit.getPluginManager().disablePlugin(plugin);
        try {
            TestServer.await(() -> Thread.getAllStackTraces().keySet().stream()
                    .noneMatch(thread -> thread.getName().startsWith("Timer-")));
        } finally {
            // Re-enabled so that later tests on the shared server still find the plugin running.
            Bukkit.getPluginManager().enablePlugin(plugin);
        }
    }

    @Test
    void questTableMatchesPlayerByUuidOrByName() throws Exception {
        TestServer.get();
        // Sets blocks_broken to 7 and leaves every other stat at 0.
        TestServer.reset("Tabled", 7, 0, 0, 0, 0);

        // Matching by uuid ignores the wrong name Other; matching by name, on the next line,
        // ignores the wrong uuid.
        assertEquals(7, table("uuid:uuid").getData(TestServer.uuid("Tabled"), "Other", "blocks_broken"));
        assertEquals(7, table("name:name").getData(TestServer.uuid("Other"), "Tabled", "blocks_broken"));
        // No row has this uuid, so the result is 0 even though the name would match.
        assertEquals(0, table("uuid:uuid").getData(TestServer.uuid("Other"), "Tabled", "blocks_broken"));
    }

    /**
     * Builds a table from an in-memory section named stats; its player value selects how rows are
     * matched.
     */
    private static QuestTable table(String player) {
        Map<String, Object> section = new HashMap<>();
        section.put("table", "player_stats");
        section.put("player", player);
        return new QuestTable(new ConfigurationSection("stats", section));
    }
}
