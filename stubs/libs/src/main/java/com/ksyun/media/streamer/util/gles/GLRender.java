// Stand-in for the KSY live streamer SDK (com.ksyun.media): the GL context that image filters run on.
// There is no GL work here; it only identifies the render a filter is attached to.
package com.ksyun.media.streamer.util.gles;

public class GLRender {
}
