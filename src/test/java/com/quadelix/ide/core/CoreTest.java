/*
 * The rules the jobs rest on: a checkout's remote and branch, the address check, the status of a
 * failed request, and how the server replacement matches remotes, filters and counts.
 */
package com.quadelix.ide.core;

import com.quadelix.ide.core.QuadelixClient.QuadelixException;
import com.quadelix.server.QuadelixServer;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

/**
 * Checks the core without the IDE: GitRemote.find on checkouts written into a temporary folder,
 * QuadelixClient.normalize on addresses, and a QuadelixClient against the server started on a free
 * port, down to the status a failed request carries.
 */
class CoreTest {
    @Test
    void findsTheCheckoutOfAFolderWithItsRemoteAndBranch(@TempDir Path tmp) throws Exception {
        Path git = Files.createDirectories(tmp.resolve("repo/.git"));
        Files.createDirectories(tmp.resolve("repo/src/deep"));
        Files.writeString(git.resolve("HEAD"), "ref: refs/heads/feature/x\n");
        // Two remotes with origin listed second, so origin is chosen by name and not by position.
        Files.writeString(git.resolve("config"), "[remote \"upstream\"]\n\turl = u\n[remote \"origin\"]\n\turl = o\n");
        File root = tmp.resolve("repo").toFile();
        // Searching from a nested folder walks up to repo; a branch name keeps its slash.
        assertEquals(new GitRemote.Repo(root, "o", "feature/x"), GitRemote.find(new File(root, "src/deep")));
        // The only remote stands for origin; a detached HEAD has no branch; a url elsewhere is no remote.
        Files.writeString(git.resolve("HEAD"), "3f2a9c1e\n");
        Files.writeString(git.resolve("config"), "[remote \"fork\"]\n\turl = f\n");
        assertEquals(new GitRemote.Repo(root, "f", null), GitRemote.find(root));
        // A url outside any remote section names no remote, so find gives null.
        Files.writeString(git.resolve("config"), "[core]\n\turl = u\n");
        assertNull(GitRemote.find(root));
        // No .git here or above it gives null.
        assertNull(GitRemote.find(tmp.toFile()));
    }

    @Test
    void normalizeKeepsHttpAddressesWithAHost() throws Exception {
        // Trimmed and stripped of trailing slashes, with the path kept.
        assertEquals("https://q.example.com/x", QuadelixClient.normalize(" https://q.example.com/x// "));
        assertEquals(0, assertThrows(QuadelixException.class, () -> QuadelixClient.normalize(" ")).status);
        // A scheme without a host is refused.
        assertThrows(QuadelixException.class, () -> QuadelixClient.normalize("http:///x"));
    }

    @Test
    void serverAnswersOrRefusesWithTheStatusOfTheRequest() throws Exception {
        String address = "http://127.0.0.1:" + QuadelixServer.start(0, Path.of("stubs/quadelix-data.json")).getAddress().getPort();
        QuadelixClient viewer = new QuadelixClient(address, "nxk_viewer_7f3a91");
        // Https, scp-like and ssh spellings of one remote, with case, port and trailing slash
        // varied, all reach the same connection.
        for (String remote : List.of("https://git.example.com/acme/shop-infra", "git@git.example.com:acme/shop-infra.git",
                "ssh://git@Git.example.com:22/acme/shop-infra.git/")) {
            assertEquals("conn-shop", viewer.context(remote, "main", "info").connectionId(), remote);
        }
        // A minimum of warning drops lower problems, and the drift count of 1 shows the totals are
        // counted after that filter.
        QuadelixClient.Context warnings = viewer.context("git.example.com/acme/shop-infra", null, "warning");
        assertEquals(List.of("Bucket versioning turned off in the console", "Bucket is public"),
                warnings.problems().stream().map(QuadelixClient.Problem::title).toList());
        assertEquals(1, warnings.count("drift"));

        assertEquals(401, assertThrows(QuadelixException.class, () -> new QuadelixClient(address, "nxk_x").me()).status);
        // The port is bound and then closed, so a connection there is refused and the exception's
        // status is 0.
        int closed;
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closed = socket.getLocalPort();
        }
        assertEquals(0, assertThrows(QuadelixException.class, () -> new QuadelixClient("http://127.0.0.1:" + closed, "nxk_x").me()).status);
    }
}
