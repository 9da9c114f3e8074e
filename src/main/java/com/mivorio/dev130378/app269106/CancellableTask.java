/*
 * A Cancellable type that adds no methods of its own.
 */
package com.mivorio.dev130378.app269106;

public interface CancellableTask extends Cancellable {
}
