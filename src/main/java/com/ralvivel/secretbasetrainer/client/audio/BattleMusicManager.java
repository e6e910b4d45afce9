/*
 * Plays one looping music track per battle on the client through the game's sound engine, with
 * each track keyed by battle UUID. A file name or sound id is stored by registerBattleMusic or
 * receiveMusicFromServer. startBattleMusic then resolves it to an OGG in the music config
 * directory, checks that the dynamic resource pack holds that sound, and plays it. If the pack
 * lacks the sound, it rebuilds the pack, queues a resource reload and calls startBattleMusic again
 * afterwards. clientTickGuard keeps the battle track the only active music while it plays and
 * clears the state once it ends. All state is static and shared, and only the reload queue and its
 * flag are guarded by a lock.
 */
package com.ralvivel.secretbasetrainer.client.audio;

import com.ralvivel.secretbasetrainer.CobblemonSecretBaseTrainer;
import com.ralvivel.secretbasetrainer.Constants;
import com.ralvivel.secretbasetrainer.audio.MusicFileIndex;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public class BattleMusicManager {
    /**
     * Maps a battle id to a music file name or a namespaced sound id. Entries stay until
     * unregisterBattleMusic removes them, so a post-reload retry can look the same battle up
     * again.
     */
    private static final Map<UUID, String> BATTLE_MUSIC = new HashMap<>();
    private static final String FALLBACK_MUSIC_DIR = "config/cobblemon_secret_base_trainer/music";
    /**
     * Set together with currentSoundInstance only after a successful play call. Both are cleared
     * by stopBattleMusic, or by clientTickGuard once the sound is no longer active.
     */
    private static UUID currentBattleId = null;
    private static SoundInstance currentSoundInstance = null;
    // Avoid retry storms for a single OGG by tracking prior reload attempts.
    private static final Map<String, Boolean> OGG_RELOAD_ATTEMPTED = new HashMap<>();
    /**
     * Becomes true on the first call to ensureDynamicMusicPackRegistered and is never reset, so
     * the registrars run at most once per session.
     */
    private static boolean dynamicPackRegistrationAttempted = false;
    private static final Object RESOURCE_RELOAD_LOCK = new Object();
    /**
     * True from the moment reloadResourcePacks is started until its completion handler runs.
     * Requests that arrive meanwhile only add callbacks, so overlapping requests share one reload.
     */
    private static boolean resourceReloadInProgress = false;
    private static final java.util.List<Runnable> RESOURCE_RELOAD_CALLBACKS = new java.util.ArrayList<>();

    /**
     * Uses <configDir>/cobblemon_secret_base_trainer/music when the mod exposes a config
     * directory, and otherwise a path relative to the working directory.
     */
    private static Path getMusicDirPath() {
        Path configDir = CobblemonSecretBaseTrainer.getConfigDir();
        if (configDir != null) {
            return configDir.resolve("cobblemon_secret_base_trainer").resolve("music");
        }
        return java.nio.file.Path.of(FALLBACK_MUSIC_DIR);
    }

    private static File getMusicFile(String fileName) {
        return getMusicDirPath().resolve(fileName).toFile();
    }

    /**
     * Null or empty names are ignored, so a battle without music keeps no entry. Registering the
     * same battle again replaces the earlier name.
     */
    public static void registerBattleMusic(UUID battleId, String musicFileName) {
        if (musicFileName != null && !musicFileName.isEmpty()) {
            BATTLE_MUSIC.put(battleId, musicFileName);
            Constants.LOGGER.info("Registered battle music for battle {}: {}", battleId, musicFileName);
        }
    }

    /**
     * The stored value is treated as a sound id when it contains a colon and as a file name
     * otherwise.
     */
    public static void startBattleMusic(UUID battleId) {
        String musicFileName = BATTLE_MUSIC.get(battleId);
        if (musicFileName == null || musicFileName.isEmpty()) {
            Constants.LOGGER.debug("No music registered for battle {} - not a Battle Clone battle or no music configured", battleId);
            return;
        }
        // Whatever is playing is stopped first, even for the same battle, so a retry after a
        // reload replaces the track instead of layering a second copy.
        stopBattleMusic();

        // For example, "cobblemon_secret_base_trainer:music/x" maps back to the file whose index
        // entry has sound path "music/x" and then follows the OGG path. Any id the index cannot
        // map, such as one in another namespace, is handed to the sound manager as it is.
        if (musicFileName.contains(":")) {
            String resolvedFileName = resolveSoundIdToFileName(musicFileName);
            if (resolvedFileName == null) {
                playSoundIdWithMinecraft(battleId, musicFileName);
                return;
            }
            musicFileName = resolvedFileName;
        }

        // The extension check ignores case, so "Theme.OGG" passes. Any other format is only logged
        // and does not play.
        String lowerName = musicFileName.toLowerCase(java.util.Locale.ROOT);

        if (lowerName.endsWith(".ogg")) {
            playOggWithMinecraft(battleId, musicFileName);
        } else {
            Constants.LOGGER.warn("========================================");
            Constants.LOGGER.warn("Unsupported music format: {}", musicFileName);
            Constants.LOGGER.warn("Only OGG files are supported for battle music.");
            Constants.LOGGER.warn("========================================");
        }
    }
    /**
     * Only logs. No request is sent, so the file must already be in the music directory or arrive
     * through receiveMusicFromServer.
     */
    private static void requestMusicFile(UUID battleId, String fileName) {
        if (fileName == null || fileName.isEmpty()) {
            return;
        }
        Constants.LOGGER.info("Skipping server music request; client must have file locally: {}", fileName);
    }

    /**
     * Returns null for ids outside the mod namespace, for paths not under "music/", when no index
     * entry matches, and on any exception.
     */
    private static String resolveSoundIdToFileName(String soundIdString) {
        try {
            ResourceLocation soundId = ResourceLocation.parse(soundIdString);
            if (!"cobblemon_secret_base_trainer".equals(soundId.getNamespace())) {
                return null;
            }
            String soundPath = soundId.getPath();
            if (!soundPath.startsWith("music/")) {
                return null;
            }
            // The index is rebuilt from disk on every call, so files added since the last lookup
            // are found.
            MusicFileIndex index = new MusicFileIndex(getMusicDirPath());
            index.rebuild();
            for (MusicFileIndex.Entry entry : index.getEntries().values()) {
                if (entry.soundPath().equals(soundPath)) {
                    return entry.fileName();
                }
            }
        } catch (Exception e) {
            Constants.LOGGER.debug("Failed to resolve sound id to file name: {}", soundIdString, e);
        }
        return null;
    }

    private static void playSoundIdWithMinecraft(UUID battleId, String soundIdString) {
        try {
            ResourceLocation soundId = ResourceLocation.parse(soundIdString);
            SoundEvent soundEvent = SoundEvent.createVariableRangeEvent(soundId);

            // Looping music with no attenuation, placed at 0,0,0 relative to the listener, so it
            // plays at full volume wherever the player stands.
            SoundInstance soundInstance = new SimpleSoundInstance(
                soundEvent.getLocation(),
                SoundSource.MUSIC,
                1.0F,
                1.0F,
                RandomSource.create(),
                true,
                0,
                SoundInstance.Attenuation.NONE,
                0.0,
                0.0,
                0.0,
                true
            );

            // State is assigned only after play is called, so an exception while building the
            // sound leaves the cleared state from stopBattleMusic.
            Minecraft.getInstance().getSoundManager().play(soundInstance);
            currentSoundInstance = soundInstance;
            currentBattleId = battleId;

            Constants.LOGGER.info("Started battle music via sound id: {}", soundId);
        } catch (Exception e) {
            // ResourceLocation.parse throws on a malformed id. The failure is logged and nothing
            // plays.
            Constants.LOGGER.error("Invalid sound id for battle music: {}", soundIdString, e);
        }
    }

    /**
     * Three checks must pass before playback: the pack is already registered, a sound path is
     * known, and the packed file exists. Each failing check rebuilds the pack, reloads and retries
     * once under its own key. A file that still fails after the retry logs a warning and stops
     * instead of reloading forever.
     */
    private static void playOggWithMinecraft(UUID battleId, String musicFileName) {
        File musicFile = getMusicFile(musicFileName);

        if (!musicFile.exists()) {
            Constants.LOGGER.warn("OGG file not found on disk: {}", musicFile.getAbsolutePath());
            return;
        }

        // On the first OGG play of a session the pack has only just been registered and is not
        // loaded yet, so playback always waits for one reload.
        boolean justRegistered = ensureDynamicMusicPackRegistered();
        if (justRegistered) {
            String key = (musicFileName + "|register").toLowerCase(java.util.Locale.ROOT);
            if (OGG_RELOAD_ATTEMPTED.putIfAbsent(key, Boolean.TRUE) == null) {
                MusicResourcePackManager.rebuildPack();
                queueResourcePackReload(() -> startBattleMusic(battleId));
            } else {
                Constants.LOGGER.warn("Skipping duplicate post-registration reload for OGG: {}", musicFileName);
            }
            return;
        }

        String soundPath = MusicResourcePackManager.getSoundPathForFileName(musicFileName);
        if (soundPath == null) {
            String key = musicFileName.toLowerCase(java.util.Locale.ROOT);
            if (OGG_RELOAD_ATTEMPTED.putIfAbsent(key, Boolean.TRUE) == null) {
                MusicResourcePackManager.rebuildPack();
                queueResourcePackReload(() -> startBattleMusic(battleId));
            } else {
                Constants.LOGGER.warn("Skipping pack reload retry for OGG: {}", musicFileName);
            }
            return;
        }

        // The sound must exist at assets/cobblemon_secret_base_trainer/sounds/<soundPath>.ogg
        // under the pack root, which matches the id built below.
        java.nio.file.Path packedFile = MusicResourcePackManager.getPackRootPath()
            .resolve("assets")
            .resolve("cobblemon_secret_base_trainer")
            .resolve("sounds")
            .resolve(soundPath + ".ogg");

        if (!Files.exists(packedFile)) {
            String key = (musicFileName + "|pack").toLowerCase(java.util.Locale.ROOT);
            if (OGG_RELOAD_ATTEMPTED.putIfAbsent(key, Boolean.TRUE) == null) {
                MusicResourcePackManager.rebuildPack();
                queueResourcePackReload(() -> startBattleMusic(battleId));
            } else {
                Constants.LOGGER.warn("Skipping pack rebuild retry for missing OGG: {}", musicFileName);
            }
            return;
        }

        ResourceLocation soundId = ResourceLocation.fromNamespaceAndPath("cobblemon_secret_base_trainer", soundPath);

        SoundEvent soundEvent = SoundEvent.createVariableRangeEvent(soundId);

        SoundInstance soundInstance = new SimpleSoundInstance(
            soundEvent.getLocation(),
            SoundSource.MUSIC,
            1.0F,  // Volume
            1.0F,  // Pitch
            RandomSource.create(),
            true,  // Looping
            0,  // Delay
            SoundInstance.Attenuation.NONE,  // No attenuation (not positional)
            0.0,  // X position
            0.0,  // Y position
            0.0,  // Z position
            true  // Relative to listener
        );

        Minecraft.getInstance().getSoundManager().play(soundInstance);
        currentSoundInstance = soundInstance;
        currentBattleId = battleId;
        // Only the plain key is cleared. The "|register" and "|pack" keys stay set, so those two
        // retries happen at most once per session for each file.
        OGG_RELOAD_ATTEMPTED.remove(musicFileName.toLowerCase(java.util.Locale.ROOT));

        Constants.LOGGER.info("Started OGG battle music via Minecraft sound engine: {}", soundId);
    }


    /**
     * Always resumes the music and ambient sources that clientTickGuard pauses, even when nothing
     * was playing.
     */
    public static void stopBattleMusic() {
        if (currentSoundInstance != null) {
            try {
                Minecraft.getInstance().getSoundManager().stop(currentSoundInstance);
            } catch (Exception e) {
                Constants.LOGGER.error("Failed to stop OGG battle music: {}", e.getMessage());
            }
            currentSoundInstance = null;
        }

        resumeOtherMusicCategories();

        currentBattleId = null;
    }

    private static void pauseOtherMusicCategories() {
        invokePauseResume(true);
    }

    private static void resumeOtherMusicCategories() {
        invokePauseResume(false);
    }

    /**
     * pauseOtherMusicCategories pauses the whole MUSIC source, battle track included, so this
     * resumes just the battle track by its location. The method is looked up by reflection, and a
     * failure only logs at debug.
     */
    private static void resumeCurrentMusic() {
        if (currentSoundInstance == null) {
            return;
        }
        try {
            SoundManager soundManager = Minecraft.getInstance().getSoundManager();
            java.lang.reflect.Method method = soundManager.getClass().getMethod("resumeSounds", ResourceLocation.class, SoundSource.class);
            method.invoke(soundManager, currentSoundInstance.getLocation(), SoundSource.MUSIC);
        } catch (Exception e) {
            Constants.LOGGER.debug("Failed to resume current battle music: {}", e.getMessage());
        }
    }

    /**
     * On each call while the track is active, it pauses the music and ambient sources and resumes
     * the battle track, so other music cannot play over it. Once the track stops being active, it
     * resumes the other sources and clears the state, so later calls return early.
     */
    public static void clientTickGuard() {
        if (currentSoundInstance == null || currentBattleId == null) {
            return;
        }

        if (Minecraft.getInstance().getSoundManager().isActive(currentSoundInstance)) {
            pauseOtherMusicCategories();
            resumeCurrentMusic();
        } else {
            resumeOtherMusicCategories();
            currentSoundInstance = null;
            currentBattleId = null;
        }
    }

    /**
     * pauseSounds or resumeSounds(ResourceLocation, SoundSource) is found by reflection and called
     * with a null location for MUSIC and then AMBIENT. A sound manager without that method only
     * logs at debug.
     */
    private static void invokePauseResume(boolean pause) {
        try {
            SoundManager soundManager = Minecraft.getInstance().getSoundManager();
            java.lang.reflect.Method method = soundManager.getClass().getMethod(pause ? "pauseSounds" : "resumeSounds", ResourceLocation.class, SoundSource.class);
            for (SoundSource source : new SoundSource[] { SoundSource.MUSIC, SoundSource.AMBIENT }) {
                method.invoke(soundManager, null, source);
            }
        } catch (NoSuchMethodException e) {
            Constants.LOGGER.debug("SoundManager lacks {}Sounds; cannot {} other music categories.", pause ? "pause" : "resume", pause ? "pause" : "resume");
        } catch (Exception e) {
            Constants.LOGGER.warn("Failed to {} other music categories: {}", pause ? "pause" : "resume", e.getMessage());
        }
    }

    /**
     * The entry is removed first, so a post-reload startBattleMusic still pending for this battle
     * finds no name and does nothing. Playback is stopped only when this battle is the one
     * playing.
     */
    public static void unregisterBattleMusic(UUID battleId) {
        BATTLE_MUSIC.remove(battleId);
        if (battleId.equals(currentBattleId)) {
            stopBattleMusic();
        }
    }

    /**
     * Accepts only non-empty names ending in .ogg (any case), writes the bytes under the music
     * directory when they differ, registers the name, and then plays either at once or after a
     * reload.
     */
    public static void receiveMusicFromServer(UUID battleId, String fileName, byte[] fileData) {
        try {
            if (fileName == null || fileName.isEmpty()) {
                Constants.LOGGER.warn("Received empty music file name from server");
                return;
            }

            String lowerName = fileName.toLowerCase(java.util.Locale.ROOT);
            if (!lowerName.endsWith(".ogg")) {
                Constants.LOGGER.warn("Received unsupported music format from server: {}", fileName);
                return;
            }

            Path musicDir = getMusicDirPath();
            Files.createDirectories(musicDir);
            Path targetFile = musicDir.resolve(fileName).normalize();
            // Reject names that would escape the music directory.
            if (!targetFile.startsWith(musicDir.normalize())) {
                Constants.LOGGER.warn("Received music file name outside the music directory from server: {}", fileName);
                return;
            }

            // Starts as true, so a new file, or one whose current bytes cannot be read, is
            // written.
            boolean fileChanged = true;
            if (Files.exists(targetFile)) {
                try {
                    byte[] existingData = Files.readAllBytes(targetFile);
                    // Compares byte for byte. An identical re-send skips the write and, unless the
                    // pack was just registered, plays at once without a reload.
                    fileChanged = !java.util.Arrays.equals(existingData, fileData);
                } catch (Exception ignored) {
                    // If we can't compare, assume changed and overwrite.
                }
            }

            if (fileChanged) {
                // With no options, Files.write creates the file or truncates an existing one
                // before writing.
                Files.write(targetFile, fileData);

                Constants.LOGGER.info("Saved music file from server: {} ({} bytes)", targetFile.toAbsolutePath(), fileData.length);
            } else {
                Constants.LOGGER.debug("Received music file is unchanged, skipping disk write: {}", fileName);
            }

            // Rebuild the pack and reload resources when the file changed or the pack was just registered,
            // then play once the reload has finished.
            boolean justRegistered = ensureDynamicMusicPackRegistered();
            // Registered before any reload, so a battle that ends during the reload is unregistered
            // and startBattleMusic then finds no name.
            registerBattleMusic(battleId, fileName);
            if (fileChanged || justRegistered) {
                MusicResourcePackManager.rebuildPack();
                queueResourcePackReload(() -> startBattleMusic(battleId));
                return;
            }

            startBattleMusic(battleId);
        } catch (Exception e) {
            // A failure before registerBattleMusic leaves the battle without a music entry, so
            // nothing plays for it.
            Constants.LOGGER.error("Failed to receive music file from server: {}", e.getMessage(), e);
        }
    }

    /**
     * True only when the given battle is the current one and the sound manager still reports its
     * instance active. A battle waiting on a reload returns false.
     */
    public static boolean isMusicPlaying(UUID battleId) {
        if (!battleId.equals(currentBattleId)) {
            return false;
        }

        return currentSoundInstance != null && Minecraft.getInstance().getSoundManager().isActive(currentSoundInstance);
    }

    /**
     * Each caller adds its callback, but only the first caller while no reload is running starts
     * one. For example, three requests during a running reload just queue their callbacks, and all
     * of them run when that reload completes.
     */
    private static void queueResourcePackReload(Runnable afterReload) {
        Minecraft minecraft = Minecraft.getInstance();
        boolean startReload;
        synchronized (RESOURCE_RELOAD_LOCK) {
            RESOURCE_RELOAD_CALLBACKS.add(afterReload);
            if (resourceReloadInProgress) {
                startReload = false;
            } else {
                resourceReloadInProgress = true;
                startReload = true;
            }
        }

        if (!startReload) {
            return;
        }

        // whenComplete runs on success and on failure, so callbacks always run. After a failed
        // reload they reach the retry checks, whose keys stop a second attempt.
        minecraft.reloadResourcePacks().whenComplete((ignored, throwable) -> {
            java.util.List<Runnable> callbacksToRun;
            // Callbacks are copied and cleared, and the flag is reset, before any callback runs. A
            // callback that queues another reload therefore starts a fresh one instead of being
            // dropped.
            synchronized (RESOURCE_RELOAD_LOCK) {
                callbacksToRun = new java.util.ArrayList<>(RESOURCE_RELOAD_CALLBACKS);
                RESOURCE_RELOAD_CALLBACKS.clear();
                resourceReloadInProgress = false;
            }

            if (throwable != null) {
                Constants.LOGGER.warn("Music resource-pack reload failed: {}", throwable.getMessage());
            }

            for (Runnable callback : callbacksToRun) {
                // Each callback is posted to the client thread and wrapped, so one failing
                // callback does not stop the rest.
                minecraft.execute(() -> {
                    try {
                        callback.run();
                    } catch (Exception e) {
                        Constants.LOGGER.warn("Post-reload music callback failed: {}", e.getMessage());
                    }
                });
            }
        });
    }

    /**
     * Returns true only on the first call. Both registrar classes are tried, and a class that
     * cannot be found is skipped silently in invokeRegistrar.
     */
    private static boolean ensureDynamicMusicPackRegistered() {
        if (dynamicPackRegistrationAttempted) {
            return false;
        }
        dynamicPackRegistrationAttempted = true;

        invokeRegistrar("com.ralvivel.secretbasetrainer.fabric.client.MusicPackRegistrarFabric");
        invokeRegistrar("com.ralvivel.secretbasetrainer.neoforge.client.MusicPackRegistrarNeoForge");
        return true;
    }

    /**
     * Calls the static no-argument registerDynamicMusicPack on the named class by reflection.
     * Failures other than a missing class are logged as warnings.
     */
    private static void invokeRegistrar(String className) {
        try {
            Class<?> registrarClass = Class.forName(className);
            java.lang.reflect.Method method = registrarClass.getMethod("registerDynamicMusicPack");
            method.invoke(null);
        } catch (ClassNotFoundException ignored) {
            // Registrar for another platform is not present.
        } catch (Exception e) {
            Constants.LOGGER.warn("Failed to invoke music pack registrar {}: {}", className, e.getMessage());
        }
    }
}
