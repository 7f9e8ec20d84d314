package com.melderio.backend;

/**
 * One feature area of the backend (login, batches, chat, ...). It registers its routes and socket events:
 * <pre>
 * public class BatchArea implements Area {
 *     public void register(Backend backend) {
 *         backend.get("batch/{id}", req -> ...);
 *         backend.sockets().on("join_batch", (client, data, ack) -> ...);
 *     }
 * }
 * </pre>
 * and gets one line in {@link Backend#areas()}.
 */
public interface Area {
    void register(Backend backend);
}
