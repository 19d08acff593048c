package gd.duong.commands;

import gd.duong.SimpleQOLCommands;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Handles /home set, tp, delete, list and setname. Homes live in two in-memory maps per player,
 * one by number and one by lowercase name. The whole set is rewritten to homes.yml after every
 * change.
 */
public class HomeCommand implements CommandExecutor, TabCompleter {

    private final SimpleQOLCommands plugin;
    private final File homesFile;
    private FileConfiguration homesConfig;

    // Stores active teleportation tasks (for wait time and movement detection)
    private final Map<UUID, BukkitRunnable> teleportTasks;

    // Stores player homes in memory, once loaded from file. This provides fast
    // lookups.
    // Map<PlayerUUID, Map<HomeNumber/Key, HomeData>>
    // Also includes a Map to quickly find home keys by name:
    // Map<PlayerUUID, Map<HomeName, HomeKey>>
    private final Map<UUID, Map<Integer, HomeData>> playerHomes;
    /**
     * Every add, rename or removal updates this map together with playerHomes, so a name lookup
     * always lands on the number of the home that carries that name.
     */
    private final Map<UUID, Map<String, Integer>> playerHomeNames;

    // Inner class to hold home data (Location and Name)
    private static class HomeData {
        public Location location;
        public String name;

        public HomeData(Location location, String name) {
            this.location = location;
            this.name = name;
        }
    }

    public HomeCommand(SimpleQOLCommands plugin) {
        this.plugin = plugin;
        this.homesFile = new File(plugin.getDataFolder(), "homes.yml");
        this.teleportTasks = new HashMap<>();
        this.playerHomes = new HashMap<>();
        this.playerHomeNames = new HashMap<>(); // Initialize name map

        // Order matters: loadHomes reads homesConfig, which setupHomesFile assigns.
        setupHomesFile(); // Ensure homes.yml exists and is loaded
        loadHomes(); // Load existing homes from homes.yml into memory
    }

    /**
     * Ensures the homes.yml file exists and loads its configuration.
     */
    private void setupHomesFile() {
        if (!plugin.getDataFolder().exists()) {
            plugin.getDataFolder().mkdirs();
        }

        // A failure to create the file is only logged, and startup carries on.
        if (!homesFile.exists()) {
            try {
                homesFile.createNewFile();
            } catch (IOException e) {
                plugin.getLogger().severe("Could not create homes.yml! " + e.getMessage());
            }
        }
        homesConfig = YamlConfiguration.loadConfiguration(homesFile);
    }

    /**
     * Loads all player homes from homes.yml into the playerHomes maps.
     */
    private void loadHomes() {
        // Clearing first makes a load replace the in-memory homes rather than merge into them.
        playerHomes.clear();
        playerHomeNames.clear(); // Clear name map too

        if (homesConfig.isConfigurationSection("homes")) {
            // getKeys(false) returns direct children only: player UUIDs at this level, home
            // numbers one level down.
            for (String playerUuidStr : homesConfig.getConfigurationSection("homes").getKeys(false)) {
                UUID playerUuid = UUID.fromString(playerUuidStr);
                Map<Integer, HomeData> playerHomeMap = new HashMap<>();
                Map<String, Integer> playerHomeNameMap = new HashMap<>(); // Map for names

                // Get the nested ConfigurationSection for the player
                ConfigurationSection playerSection = homesConfig.getConfigurationSection("homes." + playerUuidStr);

                if (playerSection != null) {
                    for (String homeNumStr : playerSection.getKeys(false)) {
                        try {
                            int homeNum = Integer.parseInt(homeNumStr);
                            // Load location and name from the nested structure
                            Location loc = (Location) playerSection.get(homeNumStr + ".location");
                            // A missing name falls back to "Home N", the same default that set
                            // uses.
                            String name = playerSection.getString(homeNumStr + ".name", "Home " + homeNum);

                            if (loc != null) {
                                HomeData homeData = new HomeData(loc, name);
                                // If two stored names match ignoring case, the later one wins in
                                // the name map.
                                playerHomeMap.put(homeNum, homeData);
                                // Store lowercase name for case-insensitive lookups
                                playerHomeNameMap.put(name.toLowerCase(), homeNum);
                            }
                        } catch (NumberFormatException e) {
                            plugin.getLogger().warning(
                                    "Invalid home number found in homes.yml for player " + playerUuidStr + ": "
                                            + homeNumStr);
                        }
                    }
                }
                // A player whose section holds no valid homes still gets two empty maps.
                playerHomes.put(playerUuid, playerHomeMap);
                playerHomeNames.put(playerUuid, playerHomeNameMap);
            }
        }
    }

    /**
     * Saves all player homes from memory to homes.yml.
     */
    private void saveHomes() {
        homesConfig.set("homes", null); // Clear existing homes to prevent old deleted ones from staying

        for (Map.Entry<UUID, Map<Integer, HomeData>> playerEntry : playerHomes.entrySet()) {
            String playerUuidStr = playerEntry.getKey().toString();
            for (Map.Entry<Integer, HomeData> homeEntry : playerEntry.getValue().entrySet()) {
                // Save home location and name in the nested structure
                String homePath = "homes." + playerUuidStr + "." + homeEntry.getKey();
                // Layout is homes.<uuid>.<number>.location and .name, exactly the paths loadHomes
                // reads back.
                homesConfig.set(homePath + ".location", homeEntry.getValue().location);
                homesConfig.set(homePath + ".name", homeEntry.getValue().name);
            }
        }
        try {
            homesConfig.save(homesFile);
        } catch (IOException e) {
            plugin.getLogger().severe("Could not save homes.yml! " + e.getMessage());
        }
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage(ChatColor.RED + "Only players can use this command.");
            return true;
        }

        Player player = (Player) sender;
        UUID playerUuid = player.getUniqueId();

        if (args.length == 0) {
            handleListHomes(player, playerUuid);
            return true;
        }

        // Subcommands are matched case-insensitively.
        String subCommand = args[0].toLowerCase();

        // Cancel any active teleport task if a new command is issued
        if (teleportTasks.containsKey(playerUuid)) {
            // Any subcommand, including list and unknown ones, cancels a pending delayed teleport.
            // A bare /home returns earlier and leaves it running.
            teleportTasks.get(playerUuid).cancel();
            teleportTasks.remove(playerUuid);
            player.sendMessage(ChatColor.YELLOW + "Previous teleport cancelled.");
        }

        switch (subCommand) {
            case "set":
                handleSetHome(player, playerUuid, args);
                break;
            case "tp":
                handleTeleportHome(player, playerUuid, args);
                break;
            case "delete":
                handleDeleteHome(player, playerUuid, args);
                break;
            case "list":
                handleListHomes(player, playerUuid);
                break;
            case "setname":
                handleSetHomeName(player, playerUuid, args);
                break;

            default:
                player.sendMessage(ChatColor.RED
                        + "Usage: /home <set <number> [name] | tp <number/name> | delete <number/name> | list | setname <number/name> <newname>>");
                break;
        }
        return true;
    }

    /**
     * Handles the /home set [number] [name] command.
     */
    private void handleSetHome(Player player, UUID playerUuid, String[] args) {
        if (args.length < 2) {
            player.sendMessage(ChatColor.RED + "Usage: /home set <number> [name]");
            return;
        }

        try {
            int homeNumber = Integer.parseInt(args[1]);
            if (homeNumber < 1) {
                player.sendMessage(ChatColor.RED + "Home number must be 1 or greater.");
                return;
            }

            // Get or create player's home data and name map
            Map<Integer, HomeData> homes = playerHomes.computeIfAbsent(playerUuid, k -> new HashMap<>());
            Map<String, Integer> names = playerHomeNames.computeIfAbsent(playerUuid, k -> new HashMap<>());

            // Limit check
            int maxHomes = plugin.getConfig().getInt("max-homes", 5); // Default max homes
            // Only a new number counts against the limit, and max-homes defaults to 5 when unset.
            // With homes 1 to 5 set, "set 3" overwrites home 3 while "set 6" is refused.
            if (!homes.containsKey(homeNumber) && homes.size() >= maxHomes) {
                player.sendMessage(ChatColor.RED + "You have reached your maximum of " + maxHomes
                        + " homes. Delete an existing home or upgrade your rank!");
                return;
            }

            // Determine home name
            String homeName = "Home " + homeNumber; // Default name
            if (args.length >= 3) {
                StringBuilder nameBuilder = new StringBuilder();
                for (int i = 2; i < args.length; i++) {
                    nameBuilder.append(args[i]).append(" ");
                }
                // The remaining arguments are joined with single spaces, so "set 2 my base" gives
                // the name "my base".
                homeName = nameBuilder.toString().trim();
            }

            // Check if the name is already taken by another home (using case-insensitive
            // comparison)
            if (names.containsKey(homeName.toLowerCase())) {
                // If the name exists and is for a *different* home number, reject it
                if (names.get(homeName.toLowerCase()) != homeNumber) {
                    player.sendMessage(ChatColor.RED + "A home with the name '" + homeName
                            + "' already exists. Please choose a different name.");
                    return;
                }
            }

            // If the home number already exists, remove its old name entry
            if (homes.containsKey(homeNumber)) {
                // The old name is dropped before the new one is added, so changing a home's name
                // through set frees the old name for other homes.
                String oldName = homes.get(homeNumber).name;
                names.remove(oldName.toLowerCase()); // Remove old name from the map
            }

            // Set or update home
            HomeData newHomeData = new HomeData(player.getLocation(), homeName);
            homes.put(homeNumber, newHomeData);
            names.put(homeName.toLowerCase(), homeNumber); // Add new name to the map

            saveHomes(); // Save changes to disk
            player.sendMessage(
                    ChatColor.GREEN + "Home " + homeNumber + " ('" + homeName + "') set!");

        } catch (NumberFormatException e) {
            player.sendMessage(ChatColor.RED + "Usage: /home set <number> [name]");
        }
    }

    /**
     * Handles the /home tp [number/name] command.
     */
    private void handleTeleportHome(Player player, UUID playerUuid, String[] args) {
        if (args.length < 2) {
            player.sendMessage(ChatColor.RED + "Usage: /home tp <number/name>");
            return;
        }

        Map<Integer, HomeData> homes = playerHomes.get(playerUuid);
        Map<String, Integer> names = playerHomeNames.get(playerUuid);

        if (homes == null || homes.isEmpty()) {
            player.sendMessage(ChatColor.RED + "You have no homes set!");
            return;
        }

        HomeData targetHome = null;
        String homeIdentifier = String.join(" ", args).substring(args[0].length() + 1).trim();

        // An identifier that parses as an int is always treated as a number. A home named "7" can
        // therefore only be reached by its number.
        try {
            // Try to parse as a number first
            int homeNumber = Integer.parseInt(homeIdentifier);
            targetHome = homes.get(homeNumber);
        } catch (NumberFormatException e) {
            // If not a number, try to find by name
            if (names != null && names.containsKey(homeIdentifier.toLowerCase())) {
                int homeNumber = names.get(homeIdentifier.toLowerCase());
                targetHome = homes.get(homeNumber);
            }
        }

        if (targetHome != null) {
            final Location homeLoc = targetHome.location; // Make final for use in anonymous inner class
            final String homeName = targetHome.name; // Make final

            // A missing setting means 0, which teleports at once.
            int teleportWaitTime = plugin.getConfig().getInt("teleport-wait-time-seconds", 0);

            if (teleportWaitTime > 0) {
                player.sendMessage(ChatColor.YELLOW + "Teleporting to home '" + homeName + "' in " + teleportWaitTime
                        + " seconds. Do not move from your block!");

                // The block position is taken when the task is scheduled and compared only once,
                // when the task runs. Moving away and coming back to the same block still counts
                // as not moving.
                BukkitRunnable task = new BukkitRunnable() {
                    // Store initial location to check for movement
                    Location initialLocation = player.getLocation();

                    @Override
                    public void run() {
                        // If the player went offline, nothing happens and no message is sent, but
                        // the entry is still removed below.
                        if (player.isOnline()) {
                            // Check if player moved from their initial block
                            if (player.getLocation().getBlockX() == initialLocation.getBlockX() &&
                                    player.getLocation().getBlockY() == initialLocation.getBlockY() &&
                                    player.getLocation().getBlockZ() == initialLocation.getBlockZ()) {
                                player.teleport(homeLoc);
                                player.sendMessage(ChatColor.GREEN + "Teleported to home '" + homeName + "'!");
                            } else {
                                player.sendMessage(ChatColor.RED + "Teleport cancelled because you moved!");
                            }
                        }
                        teleportTasks.remove(playerUuid); // Remove task after completion/cancellation
                    }
                };
                // The task is stored so that a later /home subcommand can cancel it.
                teleportTasks.put(playerUuid, task);
                // 20 ticks per second: a wait of 3 seconds is 60 ticks.
                task.runTaskLater(plugin, teleportWaitTime * 20L); // Convert seconds to ticks
            } else {
                // Teleport immediately if wait time is 0
                player.teleport(homeLoc);
                player.sendMessage(ChatColor.GREEN + "Teleported to home '" + homeName + "'!");
            }
        } else {
            player.sendMessage(ChatColor.RED + "Home '" + homeIdentifier + "' not found!");
        }
    }

    /**
     * Handles the /home delete [number/name] command.
     */
    private void handleDeleteHome(Player player, UUID playerUuid, String[] args) {
        if (args.length < 2) {
            player.sendMessage(ChatColor.RED + "Usage: /home delete <number/name>");
            return;
        }

        Map<Integer, HomeData> homes = playerHomes.get(playerUuid);
        Map<String, Integer> names = playerHomeNames.get(playerUuid);

        if (homes == null || homes.isEmpty()) {
            player.sendMessage(ChatColor.RED + "You have no homes to delete.");
            return;
        }

        Integer homeNumberToDelete = null;
        String homeIdentifier = String.join(" ", args).substring(args[0].length() + 1).trim();

        try {
            // Try to parse as a number first
            homeNumberToDelete = Integer.parseInt(homeIdentifier);
            // Resetting to null sends an unknown number down the same "not found" path as an
            // unknown name.
            if (!homes.containsKey(homeNumberToDelete)) { // If number parsed but not found
                homeNumberToDelete = null;
            }
        } catch (NumberFormatException e) {
            // If not a number, try to find by name
            if (names != null && names.containsKey(homeIdentifier.toLowerCase())) {
                homeNumberToDelete = names.get(homeIdentifier.toLowerCase());
            }
        }

        if (homeNumberToDelete != null) {
            HomeData deletedHome = homes.remove(homeNumberToDelete);
            if (deletedHome != null) {
                // Also remove from the name map
                names.remove(deletedHome.name.toLowerCase());
                saveHomes(); // Save changes
                player.sendMessage(ChatColor.GREEN + "Home " + homeNumberToDelete + " ('" + deletedHome.name
                        + "') deleted!");
            } else {
                // This case should be covered by the homeNumberToDelete == null check, but
                // kept for robustness
                player.sendMessage(ChatColor.RED + "Home '" + homeIdentifier + "' not found!");
            }
        } else {
            player.sendMessage(ChatColor.RED + "Home '" + homeIdentifier + "' not found!");
        }
    }

    /**
     * Handles the /home list command.
     */
    private void handleListHomes(Player player, UUID playerUuid) {
        Map<Integer, HomeData> homes = playerHomes.get(playerUuid);

        if (homes == null || homes.isEmpty()) {
            player.sendMessage(ChatColor.YELLOW + "You have no homes set. Use /home set <number> [name] to set one.");
            return;
        }

        player.sendMessage(ChatColor.YELLOW + "--- Your Homes ---");

        List<String> homeEntries = new ArrayList<>();
        // Sort homes by their number for consistent listing
        homes.entrySet().stream()
                .sorted(Map.Entry.comparingByKey())
                .forEach(entry -> {
                    int homeNum = entry.getKey();
                    HomeData homeData = entry.getValue(); // Get HomeData object
                    Location loc = homeData.location; // Get location from HomeData
                    String homeName = homeData.name; // Get name from HomeData
                    homeEntries.add(
                            ChatColor.AQUA + "  " + homeNum + ". " + homeName + ChatColor.GRAY
                                    + " (X:" + loc.getBlockX() + ", Y:" + loc.getBlockY() + ", Z:" + loc.getBlockZ()
                                    + " in " + loc.getWorld().getName() + ")");
                });
        homeEntries.forEach(player::sendMessage);

        player.sendMessage(ChatColor.YELLOW + "--------------------");
    }

    /**
     * Handles the /home setname [number/name] <newname> command.
     */
    private void handleSetHomeName(Player player, UUID playerUuid, String[] args) {
        // At least one word of the new name is required.
        if (args.length < 3) {
            player.sendMessage(ChatColor.RED + "Usage: /home setname <number/name>");
            return;
        }

        Map<Integer, HomeData> homes = playerHomes.get(playerUuid);
        Map<String, Integer> names = playerHomeNames.get(playerUuid);

        if (homes == null || homes.isEmpty()) {
            player.sendMessage(ChatColor.RED + "You have no homes to rename.");
            return;
        }

        Integer homeNumberToRename = null;
        String homeIdentifier = args[1];

        // Try to parse as a number first
        try {
            homeNumberToRename = Integer.parseInt(homeIdentifier);
            if (!homes.containsKey(homeNumberToRename)) {
                homeNumberToRename = null; // Number parsed but not found
            }
        } catch (NumberFormatException e) {
            // If not a number, try to find by name
            if (names != null && names.containsKey(homeIdentifier.toLowerCase())) {
                homeNumberToRename = names.get(homeIdentifier.toLowerCase());
            }
        }

        if (homeNumberToRename != null) {
            // Get new name from remaining arguments
            StringBuilder nameBuilder = new StringBuilder();
            for (int i = 2; i < args.length; i++) {
                nameBuilder.append(args[i]).append(" ");
            }
            String newName = nameBuilder.toString().trim();

            // Check if the new name is already taken by another home
            if (names.containsKey(newName.toLowerCase())
                    && !names.get(newName.toLowerCase()).equals(homeNumberToRename)) {
                player.sendMessage(ChatColor.RED + "A home with the name '" + newName
                        + "' already exists. Please choose a different name.");
                return;
            }

            HomeData homeData = homes.get(homeNumberToRename);
            String oldName = homeData.name;
            homeData.name = newName; // Update name

            // Update name map
            names.remove(oldName.toLowerCase());
            names.put(newName.toLowerCase(), homeNumberToRename);

            saveHomes(); // Save changes
            player.sendMessage(ChatColor.GREEN + "Home " + homeNumberToRename + " renamed from '" + oldName + "' to '"
                    + newName + "'!");
        } else {
            player.sendMessage(ChatColor.RED + "Home '" + homeIdentifier + "' not found!");
        }
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (!(sender instanceof Player)) {
            return Collections.emptyList();
        }

        Player player = (Player) sender;
        UUID playerUuid = player.getUniqueId();
        List<String> completions = new ArrayList<>();

        Map<Integer, HomeData> homes = playerHomes.get(playerUuid);
        Map<String, Integer> names = playerHomeNames.get(playerUuid);

        if (args.length == 1) {
            // Suggest subcommands
            completions.add("set");
            completions.add("tp");
            completions.add("delete");
            completions.add("list");
            completions.add("setname");
            // Subcommands are matched by case-insensitive prefix.
            return completions.stream().filter(s -> s.toLowerCase().startsWith(args[0].toLowerCase())).sorted()
                    .collect(Collectors.toList());
        } else if (args.length == 2) {
            String subCommand = args[0].toLowerCase();
            // For a player with no homes, only set gets a suggestion, and it is 1.
            if (homes == null || homes.isEmpty()) {
                // If player has no homes
                if (subCommand.equals("set")) {
                    // Suggest the next available number
                    int nextHomeNum = 1;
                    // Find the smallest available number not in the map
                    while (homes != null && homes.containsKey(nextHomeNum)) {
                        nextHomeNum++;
                    }
                    String nextNumStr = String.valueOf(nextHomeNum);
                    if (nextNumStr.startsWith(args[1].toLowerCase())) {
                        completions.add(nextNumStr);
                    }
                }
            } else {
                // Names are suggested in lowercase, the form in which they are stored, alongside
                // home numbers.
                if (subCommand.equals("tp") || subCommand.equals("delete") || subCommand.equals("setname")) {
                    // Suggest existing home numbers for tp/delete/setname
                    homes.keySet().stream()
                            .map(String::valueOf)
                            .filter(s -> s.startsWith(args[1].toLowerCase()))
                            .forEach(completions::add);
                    // Also suggest existing home names for tp/delete/setname
                    names.keySet().stream()
                            .filter(s -> s.startsWith(args[1].toLowerCase()))
                            .forEach(completions::add);
                }
            }
        } else if (args.length == 3) {
            String subCommand = args[0].toLowerCase();
            if (subCommand.equals("set") || subCommand.equals("setname")) {
                // For /home set [number] [name] or /home setname [number/name] <name>,
                // no specific tab completion for name.
                return Collections.emptyList();
            }
        }

        // Sorting is by string, so "10" comes before "2".
        return completions.stream().sorted().collect(Collectors.toList());
    }
}
