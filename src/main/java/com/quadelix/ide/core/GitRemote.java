/*
 * Finds the git repository holding a folder, and the URL of its remote and its branch, which the
 * server knows it by. It reads .git/config and .git/HEAD instead of running git, so it needs no git.
 */
package com.quadelix.ide.core;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

/** The repository of a project folder, as the Quadelix server knows it: by remote and branch. */
public final class GitRemote {

    private GitRemote() {}

    /** root holds .git; remote is origin's URL or the only remote's; branch is null on a detached HEAD. */
    public record Repo(File root, String remote, String branch) {
    }

    /**
     * The repository holding folder (the folder itself or its nearest parent with .git), or null
     * when there is none or it has no remote to tell the server.
     */
    public static Repo find(File folder) {
        File root = folder.getAbsoluteFile();
        while (root != null && !new File(root, ".git").isDirectory()) root = root.getParentFile();
        if (root == null) return null;
        try {
            Map<String, String> remotes = remotes(Files.readAllLines(new File(root, ".git/config").toPath()));
            // origin is the usual name; any single remote is unambiguous too.
            String remote = remotes.containsKey("origin") ? remotes.get("origin")
                    : remotes.size() == 1 ? remotes.values().iterator().next() : null;
            if (remote == null) return null;
            String head = Files.readString(new File(root, ".git/HEAD").toPath()).trim();
            String branch = head.startsWith("ref: refs/heads/") ? head.substring("ref: refs/heads/".length()) : null;
            return new Repo(root, remote, branch);
        } catch (IOException e) {
            return null; // a repository without a readable config or HEAD can't be told apart
        }
    }

    /** The url of each [remote "name"] section, by name, in the order of the file. */
    private static Map<String, String> remotes(Iterable<String> config) {
        Map<String, String> urls = new LinkedHashMap<>();
        String section = null;
        for (String raw : config) {
            String line = raw.trim();
            if (line.startsWith("[")) {
                // [remote "origin"] names the remote between the quotes; other sections end one.
                section = line.matches("\\[remote\\s+\".*\"\\s*]")
                        ? line.substring(line.indexOf('"') + 1, line.lastIndexOf('"')) : null;
            } else if (section != null && line.matches("url\\s*=.*")) {
                urls.putIfAbsent(section, line.substring(line.indexOf('=') + 1).trim());
            }
        }
        return urls;
    }
}
