// Stands for kotlinx-coroutines' ChannelIterator (minified name); no member is used.
package x4;

public interface a_2 {
}
