// Stand-in for the PugNotification library's Simple: a plain notification, posted by build().
package br.com.goncalves.pugnotification.notification;

public class Simple {
    private final Load load;

    Simple(Load load) {
        this.load = load;
    }

    public void build() {
        load.post();
    }
}
