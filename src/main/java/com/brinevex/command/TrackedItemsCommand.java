/*
 * Routes the /trackeditems subcommands and their tab completion. A player's command is handed to
 * the platform's runFor for that player, while console commands run at once; both paths end in
 * execute. Admin subcommands check trackeditems.admin before anything else, and the no-argument
 * form opens the menu for holders of trackeditems.use. Every reply goes through config.send with a
 * message key and placeholder/value pairs. Marking, unmarking, removal and reset delegate to
 * ItemKeys, TrackingManager and DataManager, and tab completion reads current owners and IDs from
 * the data store.
 */
package com.brinevex.command;

import com.brinevex.TrackedItemsPlugin;
import com.brinevex.config.PluginConfig;
import com.brinevex.data.DataManager;
import com.brinevex.data.TrackedItem;
import com.brinevex.gui.GuiManager;
import com.brinevex.tracking.TrackingManager;
import com.brinevex.util.ItemKeys;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Handles the {@code /trackeditems} command family.
 */
public class TrackedItemsCommand implements CommandExecutor, TabCompleter {

    private static final String ADMIN_PERM = "trackeditems.admin";
    private static final String USE_PERM = "trackeditems.use";
    /**
     * Owner argument used for items with no owner UUID or name, both when typed in remove and when
     * offered in tab completion.
     */
    private static final String UNOWNED = "-";
    /**
     * Only admins are offered this full list; everyone else is offered just "about".
     */
    private static final List<String> ALL_SUBS =
        List.of("mark", "unmark", "remove", "reset", "reload", "about");

    private final TrackedItemsPlugin plugin;
    private final PluginConfig config;
    private final DataManager data;
    private final GuiManager gui;
    private final TrackingManager tracking;
    private final ItemKeys keys;

    public TrackedItemsCommand(TrackedItemsPlugin plugin, PluginConfig config, DataManager data,
                               GuiManager gui, TrackingManager tracking, ItemKeys keys) {
        this.plugin = plugin;
        this.config = config;
        this.data = data;
        this.gui = gui;
        this.tracking = tracking;
        this.keys = keys;
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command cmd,
                             @NotNull String label, @NotNull String[] args) {
        if (sender instanceof Player player) {
            plugin.getTasks().runFor(player, () -> execute(player, args));
        } else {
            execute(sender, args);
        }
        // Always returning true stops Bukkit from printing a usage line; every error is reported
        // through a configured message instead.
        return true;
    }

    private void execute(CommandSender sender, String[] args) {
        // With no arguments the menu opens at its first page, index 0.
        if (args.length == 0) {
            openGui(sender);
            return;
        }

        // Locale.ROOT keeps the case-insensitive match independent of the server's default locale.
        switch (args[0].toLowerCase(Locale.ROOT)) {
            case "mark" -> doMark(sender);
            case "unmark" -> doUnmark(sender);
            case "remove" -> doRemove(sender, args);
            case "reset" -> doReset(sender, args);
            case "reload" -> doReload(sender);
            case "about" -> config.sendAbout(sender);
            default -> config.send(sender, "unknown-command");
        }
    }

    private void openGui(CommandSender sender) {
        if (!(sender instanceof Player player)) {
            config.send(sender, "players-only");
            return;
        }
        if (!player.hasPermission(USE_PERM)) {
            config.send(sender, "no-permission");
            return;
        }
        gui.open(player, 0);
    }

    private void doMark(CommandSender sender) {
        // The permission check comes before the player check, so a non-admin always gets
        // "no-permission" rather than "players-only".
        if (!sender.hasPermission(ADMIN_PERM)) {
            config.send(sender, "no-permission");
            return;
        }
        if (!(sender instanceof Player player)) {
            config.send(sender, "players-only");
            return;
        }

        ItemStack hand = player.getInventory().getItemInMainHand();
        if (hand.getType() == Material.AIR) {
            config.send(sender, "empty-hand");
            return;
        }
        // An item that already has an id is reported with that id; a template-marked item is
        // refused separately, so one stack is never marked twice.
        if (keys.hasId(hand)) {
            config.send(sender, "already-tracked", "{id}", String.valueOf(keys.getId(hand)));
            return;
        }
        if (keys.isTemplate(hand)) {
            config.send(sender, "already-marked");
            return;
        }

        ItemMeta meta = hand.getItemMeta();
        if (meta == null) {
            config.send(sender, "empty-hand");
            return;
        }
        // The meta is changed on its own, then written back to the stack and the stack put back in
        // the hand, so the mark reaches the inventory.
        keys.markTemplate(meta);
        hand.setItemMeta(meta);
        player.getInventory().setItemInMainHand(hand);
        // A stack of more than one item gets its own message, since the whole stack is marked at
        // once.
        config.send(sender, hand.getAmount() > 1 ? "marked-stack" : "marked");
    }

    private void doUnmark(CommandSender sender) {
        if (!sender.hasPermission(ADMIN_PERM)) {
            config.send(sender, "no-permission");
            return;
        }
        if (!(sender instanceof Player player)) {
            config.send(sender, "players-only");
            return;
        }

        ItemStack hand = player.getInventory().getItemInMainHand();
        if (hand.getType() == Material.AIR) {
            config.send(sender, "empty-hand");
            return;
        }

        Integer id = keys.getId(hand); // read before the item is unmarked
        // A false result means the held item had nothing to unmark, and the hand is left
        // untouched.
        if (!tracking.unmarkItem(hand)) {
            config.send(sender, "not-tracked");
            return;
        }

        player.getInventory().setItemInMainHand(hand);
        // A null id means the item carried no tracking id, so there is no stored record to drop,
        // only the mark removed above.
        if (id != null) {
            tracking.removeTracked(id);
        }
        config.send(sender, "unmarked");
    }

    private void doReload(CommandSender sender) {
        if (!sender.hasPermission(ADMIN_PERM)) {
            config.send(sender, "no-permission");
            return;
        }
        // A non-null result is the error text; on failure menus stay open and neither task is
        // started again.
        String reloadError = config.reloadWithError();
        if (reloadError != null) {
            config.send(sender, "reload-failed", "{error}", reloadError);
            return;
        }
        // Only after a successful reload are open menus closed and both repeating tasks started
        // again.
        gui.closeOpenMenus();
        gui.startRefreshTask();
        tracking.startScanTask();
        config.send(sender, "reloaded");
    }

    /** {@code /trackeditems remove <player|-> <id>} */
    private void doRemove(CommandSender sender, String[] args) {
        if (!sender.hasPermission(ADMIN_PERM)) {
            config.send(sender, "no-permission");
            return;
        }
        if (args.length != 3) {
            config.send(sender, "remove-usage");
            return;
        }

        // A leading '#' is optional, so "#12" and "12" both give the id 12.
        String rawId = args[2].startsWith("#") ? args[2].substring(1) : args[2];
        // The regex rejects signs and blanks, but a long digit string such as "99999999999" still
        // overflows int, which the catch below turns into the same invalid-id message.
        if (!rawId.matches("[0-9]+")) {
            config.send(sender, "remove-invalid-id");
            return;
        }
        int id;
        try {
            id = Integer.parseInt(rawId);
        } catch (NumberFormatException ex) {
            config.send(sender, "remove-invalid-id");
            return;
        }

        TrackedItem stored = data.get(id);
        if (stored == null) {
            config.send(sender, "remove-not-found", "{id}", String.valueOf(id));
            return;
        }
        TrackedItem.Ownership ownership = stored.getOwnership();
        // The typed owner must equal the stored owner argument ignoring case, "-" for unowned; a
        // null result from removeTracked gets the same mismatch reply.
        if (!args[1].equalsIgnoreCase(ownerArgument(ownership))
            || tracking.removeTracked(id, ownership) == null) {
            config.send(sender, "remove-owner-mismatch",
                "{id}", String.valueOf(id), "{player}", args[1]);
            return;
        }

        String name = stored.getLastName();
        if (name == null || name.isEmpty()) {
            name = "Tracked Item";
        }
        // The reply depends only on the UUID, while {player} comes from ownerArgument, so an owner
        // with a UUID but no name shows as "-".
        config.send(sender, ownership.uuid() != null ? "removed" : "removed-unowned",
            "{id}", String.valueOf(id), "{name}", name, "{player}", ownerArgument(ownership));
    }

    private void doReset(CommandSender sender, String[] args) {
        if (!sender.hasPermission(ADMIN_PERM)) {
            config.send(sender, "no-permission");
            return;
        }
        // Without the exact word "confirm" nothing is deleted; the reply only reports how many
        // records would be removed.
        if (args.length == 2 && args[1].equalsIgnoreCase("confirm")) {
            int removed = tracking.resetAll();
            config.send(sender, "reset-done", "{count}", String.valueOf(removed));
            return;
        }
        config.send(sender, "reset-confirm", "{count}", String.valueOf(data.size()));
    }

    @Override
    public @Nullable List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command cmd,
                                                @NotNull String alias, @NotNull String[] args) {
        boolean admin = sender.hasPermission(ADMIN_PERM);
        if (args.length == 1) {
            return filter(admin ? ALL_SUBS : List.of("about"), args[0]);
        }
        // Non-admins get no suggestions beyond the first argument.
        if (!admin) {
            return List.of();
        }

        String sub = args[0].toLowerCase(Locale.ROOT);
        if (sub.equals("reset") && args.length == 2) {
            return filter(List.of("confirm"), args[1]);
        }
        if (sub.equals("remove")) {
            if (args.length == 2) {
                return filter(currentOwnerNames(), args[1]);
            }
            if (args.length == 3) {
                // IDs are offered only for the owner typed in the second argument, matching the
                // check doRemove performs.
                return filter(trackedIdsOwnedBy(args[1]), args[2]);
            }
        }
        return List.of();
    }

    private List<String> filter(List<String> options, String prefix) {
        // Matching is a case-insensitive prefix test; an empty prefix keeps every option.
        String p = prefix.toLowerCase(Locale.ROOT);
        List<String> out = new ArrayList<>();
        for (String option : options) {
            if (option.toLowerCase(Locale.ROOT).startsWith(p)) {
                out.add(option);
            }
        }
        return out;
    }

    private String ownerArgument(TrackedItem.Ownership ownership) {
        // If either the UUID or the name is missing the item counts as unowned, e.g. a UUID with a
        // null name yields "-".
        return ownership.uuid() == null || ownership.name() == null ? UNOWNED : ownership.name();
    }

    /** Current distinct owners, in stored order. */
    private List<String> currentOwnerNames() {
        // The LinkedHashSet drops repeated owners while keeping the order of getAllSorted.
        LinkedHashSet<String> names = new LinkedHashSet<>();
        for (TrackedItem item : data.getAllSorted()) {
            names.add(ownerArgument(item.getOwnership()));
        }
        return new ArrayList<>(names);
    }

    /** IDs whose stored owner matches {@code playerName}. */
    private List<String> trackedIdsOwnedBy(String playerName) {
        List<String> ids = new ArrayList<>();
        for (TrackedItem item : data.getAllSorted()) {
            // Comparing through ownerArgument means typing "-" lists the IDs of all unowned items.
            if (playerName.equalsIgnoreCase(ownerArgument(item.getOwnership()))) {
                ids.add(String.valueOf(item.getId()));
            }
        }
        return ids;
    }
}
