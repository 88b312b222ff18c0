// Stand-in for the KSY live streamer SDK (com.ksyun.media): base type of the texture image filters.
package com.ksyun.media.streamer.filter.imgtex;

public abstract class ImgTexFilterBase extends ImgFilterBase {
}
