package com.melderio.backend;

import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.HttpHeaderValues;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpUtil;
import io.netty.handler.codec.http.HttpVersion;

import java.util.Map;

/**
 * Sits in netty-socketio's pipeline before its authorize handler: answers every HTTP request whose path does
 * not start with "/socket.io/" through the {@link Backend} and passes the others on.
 */
@ChannelHandler.Sharable
final class RestHandler extends ChannelInboundHandlerAdapter {
    private final Backend backend;

    RestHandler(Backend backend) {
        this.backend = backend;
    }

    static boolean isSocketIo(String uri) {
        return uri.startsWith("/socket.io/");
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) {
        if (!(msg instanceof FullHttpRequest req) || isSocketIo(req.uri())) {
            ctx.fireChannelRead(msg);
            return;
        }
        boolean keepAlive = HttpUtil.isKeepAlive(req);
        Response res;
        try {
            res = req.decoderResult().isSuccess()
                    ? backend.handle(req)
                    : Response.error(400, "bad request");
        } finally {
            req.release();
        }
        FullHttpResponse out = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1,
                HttpResponseStatus.valueOf(res.status), Unpooled.wrappedBuffer(res.body));
        out.headers().set(HttpHeaderNames.CONTENT_TYPE, res.contentType);
        out.headers().setInt(HttpHeaderNames.CONTENT_LENGTH, res.body.length);
        for (Map.Entry<String, String> h : res.headers.entrySet()) {
            out.headers().set(h.getKey(), h.getValue());
        }
        out.headers().set(HttpHeaderNames.CONNECTION, keepAlive ? HttpHeaderValues.KEEP_ALIVE : HttpHeaderValues.CLOSE);
        ChannelFuture f = ctx.writeAndFlush(out);
        if (!keepAlive) {
            f.addListener(ChannelFutureListener.CLOSE);
        }
    }
}
