// Minecraft server stand-in (see README): it loads the plug-in that plugin.yml on the classpath names
// and plays the lines of input, each a player's action or command, a console command or a wait.
package standin;

import java.io.*;
import java.lang.reflect.Method;
import java.util.*;

import org.bukkit.*;
import org.bukkit.command.*;
import org.bukkit.entity.Player;
import org.bukkit.event.*;
import org.bukkit.event.entity.*;
import org.bukkit.event.player.*;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.*;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;
import org.yaml.snakeyaml.Yaml;

public final class StandInServer implements PluginManager, World {
    public static StandInServer current;
    public final File folder;
    public final Map<String, Object> description = new Yaml().load(getClass().getResourceAsStream("/plugin.yml"));
    private final Map<String, StandInPlayer> players = new LinkedHashMap<>();
    private final List<Listener> listeners = new ArrayList<>();
    private final List<Task> tasks = new ArrayList<>();
    private final PrintStream out;
    private long tick;

    private StandInServer(File folder, PrintStream out) {
        this.folder = folder;
        this.out = out;
    }

    public static void main(String[] args) throws Exception {
        run(new File("."), new BufferedReader(new InputStreamReader(System.in)), System.out);
    }

    /** Enables the plug-in in the folder, plays every line of input, then disables it. */
    public static void run(File folder, BufferedReader in, PrintStream out) throws Exception {
        current = new StandInServer(folder, out);
        JavaPlugin plugin = (JavaPlugin) Class.forName((String) current.description.get("main"))
                .getDeclaredConstructor().newInstance();
        plugin.onEnable();
        for (String line; (line = in.readLine()) != null;) {
            try {
                current.play(line.split(" ", -1), plugin);
            } catch (RuntimeException e) {
                current.print("error", line + ": " + e);
            }
        }
        plugin.onDisable();
    }

    public Collection<? extends Player> online() { return players.values().stream().filter(p -> p.online).toList(); }
    public String getName() { return "world"; }
    public Location getSpawnLocation() { return new Location(this, 0, 64, 0); }
    public void registerEvents(Listener listener, Plugin plugin) { listeners.add(listener); }
    void print(String tag, String message) { out.println("[" + tag + "] " + message.replaceAll("\u00a7.", "")); }

    private void play(String[] words, JavaPlugin plugin) {
        if (words.length < 2) {
            return;
        }
        if (words[0].equals("wait")) {
            for (long end = tick + 20 * Long.parseLong(words[1]); tick < end;) {
                tick++;
                for (Task task : new ArrayList<>(tasks)) {
                    if (task.next == tick && tasks.contains(task)) {
                        task.next += task.period;
                        task.runnable.run();
                    }
                }
                tasks.removeIf(task -> task.period <= 0 && task.next <= tick);
            }
            return;
        }
        CommandSender sender = words[0].equals("console") ? message -> print("console", message) : join(words[0]);
        boolean tab = words[1].equals("tab");
        if (tab || words[1].startsWith("/")) {
            String name = tab ? words[2] : words[1].substring(1);
            String[] args = Arrays.copyOfRange(words, tab ? 3 : 2, words.length);
            PluginCommand command = plugin.getCommand(name.toLowerCase());
            if (tab) {
                print(words[0] + " tab", String.valueOf(command.tabComplete(sender, name, args)));
            } else {
                command.execute(sender, name, args);
            }
            return;
        }
        StandInPlayer player = (StandInPlayer) sender;
        switch (words[1]) {
            case "join" -> { }
            case "op" -> player.op = true;
            case "quit" -> {
                callEvent(new PlayerQuitEvent(player));
                player.online = false;
            }
            case "move" -> player.location = new Location(this, Double.parseDouble(words[2]),
                    Double.parseDouble(words[3]), Double.parseDouble(words[4]));
            case "give" -> player.inventory.slots[Arrays.asList(player.inventory.slots).indexOf(null)] =
                    new ItemStack(Material.valueOf(words[2]), Integer.parseInt(words[3]));
            case "put" -> player.put(Material.valueOf(words[2]), Integer.parseInt(words[3]));
            case "die" -> {
                callEvent(new PlayerDeathEvent(player));
                // The inventory is kept through death here; the game drops it unless keepInventory
                // is on.
                player.effects.clear();
                player.location = getSpawnLocation();
                callEvent(new PlayerRespawnEvent(player));
            }
            case "fall" -> {
                EntityDamageEvent event = new EntityDamageEvent(player, EntityDamageEvent.DamageCause.FALL);
                callEvent(event);
                print(words[0], "fall damage " + words[2] + (event.isCancelled() ? " cancelled" : " taken"));
            }
            case "status" -> print(words[0] + " status", player.status());
            default -> throw new IllegalArgumentException("unknown action " + words[1]);
        }
    }

    private StandInPlayer join(String name) {
        StandInPlayer player = players.get(name.toLowerCase());
        if (player == null || !player.online) {
            player = new StandInPlayer(this, name, player);
            players.put(name.toLowerCase(), player);
            callEvent(new PlayerJoinEvent(player));
        }
        return player;
    }

    /** Calls each @EventHandler method whose parameter takes the event. */
    void callEvent(Object event) {
        for (Listener listener : listeners) {
            for (Method method : listener.getClass().getMethods()) {
                // Only public methods are found, so a private @EventHandler method is never
                // called, unlike Bukkit, which also registers declared private handlers;
                // priorities and ignoreCancelled are not applied either.
                if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes()[0].isInstance(event)) {
                    try {
                        method.invoke(listener, event);
                    } catch (ReflectiveOperationException e) {
                        // One failing handler stops the remaining ones and the whole input line;
                        // Bukkit logs the exception and goes on to the next handler.
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
    }

    /** Runs the task after delay ticks, then every period ticks if period is positive. */
    public BukkitTask schedule(Runnable runnable, long delay, long period) {
        Task task = new Task();
        task.runnable = runnable;
        task.next = tick + Math.max(1, delay);
        // A period of zero or less runs once here, while Bukkit repeats a timer with period zero
        // every tick.
        task.period = period;
        tasks.add(task);
        return task;
    }

    private final class Task implements BukkitTask {
        Runnable runnable;
        long next;
        long period;

        public void cancel() { tasks.remove(this); }
    }
}
