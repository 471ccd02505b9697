/*
 * Runs the quest plugin. On enable it loads SQL-backed data tables and quest blocks from the
 * config, computes the next daily, weekly and monthly reset dates, and starts a timer that fires
 * at each daily reset. Each firing advances those dates and, when recalculation is enabled, asks
 * QuestsDatabase to reset the quest types that are due. A player join triggers a check that
 * completes and saves any finished quests, and the command opens the quests GUI. The dates, tables
 * and blocks maps live on the single instance and are exposed through public getters.
 */
package ixririo.plugins.forine.quests.bukkit;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;

import ixririo.plugins.commons.Rand;
import ixririo.plugins.commons.Sched;
import ixririo.plugins.commons.Utils;
import ixririo.plugins.forine.quests.bukkit.data.QuestBlock;
import ixririo.plugins.forine.quests.bukkit.data.QuestTable;
import ixririo.plugins.forine.quests.bukkit.data.QuestType;
import ixririo.plugins.forine.quests.bukkit.data.database.QuestsDatabase;
import ixririo.plugins.forine.quests.bukkit.data.player.PlayerQuest;
import ixririo.plugins.forine.quests.bukkit.data.player.PlayerQuests;
import ixririo.plugins.forine.quests.bukkit.gui.QuestsGui;
import ixririo.plugins.forine.sql.api.SQLConnectionAPI;

public class ForineQuests extends JavaPlugin {

    /**
     * Static handle to the enabled plugin; it is null until onEnable runs.
     */
    private static ForineQuests instance;

    private final Map<String, QuestTable> tables = new HashMap<>();

    /**
     * Next reset moment for each quest type. The weekly and monthly entries are derived from the
     * daily one, so the daily entry must be filled first.
     */
    private final Map<QuestType, Date> dates = new EnumMap<>(QuestType.class);

    private Timer timer;

    @Override
    public void onEnable() {
        // Set first because each QuestTable built just below fetches its connection through
        // getInstance.
        instance = this;

        saveDefaultConfig();

        ConfigurationSection tablesSection = getConfig().getConfigurationSection("tables");
        // Each key under "tables" becomes a QuestTable stored under that same key.
        for (String tableName : tablesSection.getKeys(false)) {
            ConfigurationSection section = tablesSection.getConfigurationSection(tableName);

            tables.put(tableName, new QuestTable(section));
        }

        // Each type reads its blocks from "blocks.<lowercase type name>", for example
        // blocks.weekly. A missing section stays null and parseBlocks skips it.
        Map<QuestType, ConfigurationSection> blocksSections = new EnumMap<>(QuestType.class);
        for (QuestType type : QuestType.values())
            blocksSections.put(type, getConfig().getConfigurationSection("blocks." + type.name().toLowerCase()));

        for (QuestType type : blocksSections.keySet())
            parseBlocks(type, blocksSections.get(type));

        QuestsDatabase.setConnection(SQLConnectionAPI.getConnection(this));

        // The order matters: updateWeeklyDate and updateMonthlyDate start from dailyRecalc, so the
        // daily date must be computed first.
        updateRecalcDate();
        updateWeeklyDate();
        updateMonthlyDate();

        timer = new Timer();
        // The first run is at the stored daily date, and later runs follow every 24 hours of
        // elapsed time.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // When the timer fires on time, the current hour is at or past the reset hour. The
                // daily date therefore moves to the next day's reset before the weekly and monthly
                // dates are compared with it.
                updateRecalcDate();

                // A weekly or monthly reset is due once the upcoming daily reset passes its stored
                // date, that is, once the reset that just fired reached it.
                boolean recalcWeekly = dailyRecalc().getTime() > dates.get(QuestType.WEEKLY).getTime();
                boolean recalcMonthly = dailyRecalc().getTime() > dates.get(QuestType.MONTHLY).getTime();

                if (recalcWeekly)
                    updateWeeklyDate();

                if (recalcMonthly)
                    updateMonthlyDate();

                if (getConfig().getBoolean("recalculation.enabled")) {
                    // DAILY is always reset; WEEKLY and MONTHLY are added only when their date was
                    // just reached.
                    List<QuestType> types = new ArrayList<>();
                    types.add(QuestType.DAILY);

                    if (recalcWeekly)
                        types.add(QuestType.WEEKLY);

                    if (recalcMonthly)
                        types.add(QuestType.MONTHLY);

                    System.out.println("Resetting quests " + types);

                    try {
                        // The count returned by resetQuests is logged as players reset. An
                        // SQLException is printed, and the run still logs that it finished.
                        System.out.println("Successfully reset " + QuestsDatabase.resetQuests(types) + " players");
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }

                    System.out.println("Resetting finished");
                }
            }
        }, dailyRecalc(), TimeUnit.DAYS.toMillis(1L));

        Bukkit.getPluginManager().registerEvents(new Listener() {
            @EventHandler
            public void onPlayerJoin(final PlayerJoinEvent e) {
                // The check is handed to Sched.async instead of running in the join handler, and
                // the list of completed quests it returns is discarded.
                Sched.async(() -> checkCompletedQuests(e.getPlayer()));
            }
        }, this);
    }

    @Override
    public void onDisable() {
        // Stops further scheduled resets; cancel does not interrupt a run already in progress.
        timer.cancel();
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // A sender that is not a player gets no response, but true is still returned, so no usage
        // message is shown.
        if (sender instanceof Player)
            QuestsGui.open((Player) sender);

        return true;
    }

    private void parseBlocks(QuestType type, ConfigurationSection blocks) {
        if (blocks == null)
            return;

        // If the QuestBlock constructor throws IllegalStateException, only that entry is dropped.
        // A later entry whose id is already present for the type replaces the earlier one.
        for (String id : blocks.getKeys(false))
            try {
                addQuestBlock(new QuestBlock(type, blocks.getConfigurationSection(id)));
            } catch (IllegalStateException e) {
                // Ignored
            }
    }

    public void addQuestBlock(QuestBlock block) {
        // Blocks are grouped per type and keyed by id; the inner map is created the first time a
        // type is used.
        Map<String, QuestBlock> map = blocks.get(block.getType());

        if (map == null)
            blocks.put(block.getType(), map = new HashMap<>());

        map.put(block.getId(), block);
    }

    public QuestBlock findBlock(String id) {
        // Types are searched in declaration order, so when the same id exists under several types,
        // the DAILY block wins, then the WEEKLY one.
        for (QuestType type : QuestType.values()) {
            Map<String, QuestBlock> map = blocks.get(type);

            if (map != null && map.containsKey(id))
                return map.get(id);
        }

        return null;
    }

    public QuestBlock randomBlock(QuestType type, List<QuestBlock> exclude) {
        Map<String, QuestBlock> map = blocks.get(type);

        if (map == null || map.size() == 0)
            throw new IllegalStateException("No quests of type " + type + " exists");

        // Copying into a set leaves the stored map untouched. Exclusion relies on QuestBlock
        // equality, and an empty result after exclusion throws instead of returning null.
        Set<QuestBlock> set = new HashSet<>(map.values());
        set.removeAll(exclude);

        if (set.size() == 0)
            throw new IllegalStateException("No quests of type " + type + " remains");

        return Rand.element(set);
    }

    public List<PlayerQuest> checkCompletedQuests(Player p) {
        List<PlayerQuest> completed = new ArrayList<>();

        PlayerQuests quests = QuestsDatabase.getQuests(p.getUniqueId(), p.getName());

        // A null result means the player's data is not available yet, and the caller gets an
        // IllegalStateException.
        if (quests == null)
            throw new IllegalStateException("Data not loaded");

        for (QuestType type : QuestType.values())
            for (PlayerQuest pq : quests.getQuests(type))
                if (pq.canBeCompleted()) {
                    pq.doComplete(p);

                    completed.add(pq);
                }

        // The database is written only when this call completed at least one quest.
        if (completed.size() > 0)
            QuestsDatabase.saveQuestsSync(quests);

        return completed;
    }

    public String getRemainsString(Date date) {
        // Whole days, then hours, then minutes are appended in turn, each followed by a word form
        // picked by Utils.selectCase. For example, 1 day, 3 hours, 5 minutes and 20 seconds ahead
        // yields the counts 1, 3 and 5, and the 20 seconds are dropped.
        long remains = date.getTime() - System.currentTimeMillis();

        StringBuilder sb = new StringBuilder();

        long mill = TimeUnit.DAYS.toMillis(1L);

        if (remains >= mill) {
            long days = remains / mill;

            sb.append(days).append(' ').append(Utils.selectCase(days, "день", "дня", "дней"));

            remains %= mill;
        }

        mill = TimeUnit.HOURS.toMillis(1L);

        if (remains >= mill) {
            long hours = remains / mill;

            sb.append(' ').append(hours).append(' ').append(Utils.selectCase(hours, "час", "часа", "часов"));

            remains %= mill;
        }

        mill = TimeUnit.MINUTES.toMillis(1L);

        if (remains >= mill) {
            long minutes = remains / mill;

            sb.append(' ').append(minutes).append(' ').append(Utils.selectCase(minutes, "минута", "минуты", "минут"));

            remains %= mill;
        }

        // Seconds appear only when less than a minute remains; a date already passed yields a zero
        // or negative count.
        if (sb.length() == 0) {
            long seconds = remains / 1000L;

            sb.append(' ').append(seconds).append(' ').append(Utils.selectCase(seconds, "секунда", "секунды", "секунд"));
        }

        // Every unit after days begins with a space, and trim removes the leading one left when
        // days are absent.
        return sb.toString().trim();
    }

    private void updateRecalcDate() {
        int recalcHour = getConfig().getInt("recalculation.hours");

        Calendar calendar = Calendar.getInstance();

        calendar.setTime(new Date());

        // Example with recalculation.hours set to 4: at 10:30 the date becomes tomorrow
        // 04:00:00.000, while at 03:59 it stays today at 04:00.
        if (calendar.get(Calendar.HOUR_OF_DAY) >= recalcHour)
            calendar.add(Calendar.MILLISECOND, (int) TimeUnit.DAYS.toMillis(1L));

        calendar.set(Calendar.HOUR_OF_DAY, recalcHour);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        dates.put(QuestType.DAILY, calendar.getTime());
    }

    /**
     * The weekly reset lands on the first Tuesday from the daily date on, at the daily reset time.
     */
    private void updateWeeklyDate() {
        Calendar calendar = Calendar.getInstance();

        // Weeks start on Sunday whatever the locale, so a Sunday moves on to the Tuesday after it.
        calendar.setFirstDayOfWeek(Calendar.SUNDAY);
        calendar.setTime(dailyRecalc());

        if (calendar.get(Calendar.DAY_OF_WEEK) < Calendar.TUESDAY)
            calendar.set(Calendar.DAY_OF_WEEK, Calendar.TUESDAY);
        else if (calendar.get(Calendar.DAY_OF_WEEK) > Calendar.TUESDAY) {
            calendar.add(Calendar.WEEK_OF_YEAR, 1);
            calendar.set(Calendar.DAY_OF_WEEK, Calendar.TUESDAY);
        }
        // A daily date that is already a Tuesday is kept.

        dates.put(QuestType.WEEKLY, calendar.getTime());
    }

    /**
     * The monthly reset lands on the first 1st from the daily date on, at the daily reset time.
     */
    private void updateMonthlyDate() {
        Calendar calendar = Calendar.getInstance();

        calendar.setTime(dailyRecalc());

        // Example: a daily date on the 15th gives the 1st of the following month at the same time
        // of day, and one already on the 1st is kept.
        if (calendar.get(Calendar.DAY_OF_MONTH) > 1) {
            calendar.add(Calendar.MONTH, 1);
            calendar.set(Calendar.DAY_OF_MONTH, 1);
        }

        dates.put(QuestType.MONTHLY, calendar.getTime());
    }

    /**
     * Returns the stored daily date, which is null until updateRecalcDate has run.
     */
    private Date dailyRecalc() {
        return dates.get(QuestType.DAILY);
    }

    public Map<String, QuestTable> getTables() {
        return tables;
    }

    /**
     * Returns the live map, so callers see the dates that the timer task rewrites.
     */
    public Map<QuestType, Date> getDates() {
        return dates;
    }

    /**
     * Although it is declared after the methods, this is an instance field initializer, so the map
     * exists before onEnable runs.
     */
    private final Map<QuestType, Map<String, QuestBlock>> blocks = new EnumMap<>(QuestType.class);

    public Map<QuestType, Map<String, QuestBlock>> getBlocks() {
        return blocks;
    }

    public static ForineQuests getInstance() {
        return instance;
    }

}
